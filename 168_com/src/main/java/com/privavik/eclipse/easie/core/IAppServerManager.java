package com.privavik.eclipse.easie.core;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Starts and stops one server's Java process.
 */
public interface IAppServerManager {

    /** Which of the server's two commands a launch runs. */
    enum Mode {
        STARTUP, SHUTDOWN
    }

    /** Launches the server and shows the launch in the debug views. */
    ILaunch start(boolean isDebug) throws CoreException;

    /** Runs the server's shutdown command, or ends its process when it has none. */
    void stop() throws CoreException;

    ILaunchConfigurationWorkingCopy createLaunchConfiguration(boolean isDebug) throws CoreException;
}
