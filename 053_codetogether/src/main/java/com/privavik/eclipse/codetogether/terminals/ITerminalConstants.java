/*
 * Keys and extension ids shared with the terminal launcher. The manager puts the delegate id, the
 * connector id, the terminal id and the title into the launch properties under these keys.
 */
package com.privavik.eclipse.codetogether.terminals;

public interface ITerminalConstants {

	public static final String PROP_CL_TERMINAL_LAUNCHER_DELEGATE = "com.privavik.eclipse.codetogether.ui.clTerminalLauncherDelegate"; //$NON-NLS-1$
	public static final String PROP_CL_TERMINAL_LAUNCHER_CONNECTOR = "com.privavik.eclipse.codetogether.clTerminalConnector"; //$NON-NLS-1$
	
	public static final String PROP_CL_TERMINAL_ID = "com.privavik.eclipse.codetogether.terminalId"; //$NON-NLS-1$
	public static final String PROP_CL_TERMINAL_TITLE = "com.privavik.eclipse.codetogether.sharedTerminalTitle"; //$NON-NLS-1$

}
