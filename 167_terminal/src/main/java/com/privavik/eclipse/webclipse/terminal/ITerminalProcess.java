/*
 * A debug-model process that also gives access to the underlying operating-system process and to
 * the project it runs for.
 */
package com.privavik.eclipse.webclipse.terminal;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.model.IProcess;

public interface ITerminalProcess extends IProcess {

	public static final String ATTR_TERMINAL_LABEL = "terminal-label"; //$NON-NLS-1$
	
	Process getSystemProcess();
	
	IProject getProject();
}
