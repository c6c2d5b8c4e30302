package com.privavik.eclipse.code.angular;

/**
 * These keys are matched by their string values, so the values must stay as they are even though
 * they name another class.
 */
public interface ITerminalCommandsDataModelProperties {
	
	String NEW_ELEMENT_PATHS = "AbstractAngularProjectDataModelProvider.NEW_ELEMENT_PATHS"; //$NON-NLS-1$
	
	/**
	 * Terminal command to be run during project creation
	 */
	String TERMINAL_COMMANDS = "AbstractAngularProjectDataModelProvider.TERMINAL_COMMANDS"; //$NON-NLS-1$
	
	/**
	 * Run commands in terminal
	 */
	String RUN_IN_TERMINAL = "AbstractAngularProjectDataModelProvider.RUN_IN_TERMINAL"; //$NON-NLS-1$
}
