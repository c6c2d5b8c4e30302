package com.privavik.eclipse.server.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.wst.server.core.IServer;

/** Sets up where a server launch writes its output. */
public final class CustomConsoleDelegation {

	private CustomConsoleDelegation() {
	}

	/** The server process output goes to the console unless the configuration says otherwise. */
	public static void setupLaunchConfiguration(IServer server,
			ILaunchConfigurationWorkingCopy workingCopy) throws CoreException {
		if (!workingCopy.hasAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT))
			workingCopy.setAttribute(DebugPlugin.ATTR_CAPTURE_OUTPUT, true);
	}
}
