/*
 * Starts an external command through DebugPlugin.exec, wraps the resulting OS process in a
 * debug-model process that is added to the given launch, shows that launch in the debugger views,
 * then blocks until the command exits.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.ui.console.CustomConsoleLaunch;
import com.privavik.eclipse.core.ui.console.CustomConsoleProcess;

import java.io.File;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.RuntimeProcess;

public class LaunchConfigurationUIUtil
    extends LaunchConfigurationUtil
{
    public static void runCommandLauncher( ILaunchConfiguration config, ILaunch launch, String launchName, String[] theProgramArgs, File theWorkingDirectory )
    {
        RuntimeProcess runtimeProcess;
        try
        {
            Process process = DebugPlugin.exec( theProgramArgs, theWorkingDirectory );
            // A CustomConsoleLaunch gets a CustomConsoleProcess so its output goes to that console
            // type; any other launch gets the plain RuntimeProcess.
            if (launch instanceof CustomConsoleLaunch) {
            	runtimeProcess = new CustomConsoleProcess( launch, process, launchName, null );
            }
            else {
            	runtimeProcess = new RuntimeProcess( launch, process, launchName, null );
            }
            launch.addProcess( runtimeProcess );
            JavaVMUIUtility.showInDebugger( launch );
            // The calling thread is held here until the command finishes; the exit code is not
            // read.
            process.waitFor();

        }
        catch( Exception e ) {
            // Any failure, including interruption of the wait, is only traced, and the method
            // returns normally.
            Trace.trace( 3, "Error occured while getting running commandline launcher", e);
        }
    }
}
