/*
 * Supplies the Geronimo-specific launch pieces that EASIEServerManager assembles, choosing
 * argument arrays from Geronimo2Constant by mode. Shutdown mode gets the shutdown program
 * arguments, other modes the startup ones, while the working directory and VM arguments are the
 * same in every mode. The class name is -jar, so the jar path that opens each program-argument
 * array names the code to run. JSP debugging uses a JSPSourceLocator.
 */
package com.privavik.eclipse.easie.geronimo2;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

/**
 * Runtime-time Geronimo 2 manager
 */
public class Geronimo2Manager extends EASIEServerManager {

    /**
     * @param theServer the server to which this startup manager belongs to
     */
    public Geronimo2Manager(IAppServer theServer) {
        super(theServer);
    }

    protected ISourceLocator getSourceLocator() throws CoreException {
        return new JSPSourceLocator();
    }

    protected ParameterizedArgument getDirectory(IAppServerManager.Mode theMode) {
        return Geronimo2Constant.STARTUP_DIRECTORY_ARG;
    }

    protected ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode theMode) {
    	// Any mode other than SHUTDOWN, including deployment modes, gets the startup arguments.
    	return theMode == IAppServerManager.Mode.SHUTDOWN ? Geronimo2Constant.SHUTDOWN_PROGRAM_ARGS : Geronimo2Constant.STARTUP_PROGRAM_ARGS;
    }

    protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode theMode) {
        // Shutdown also receives the startup VM arguments, including the java agent and the dirs
        // built by Geronimo2.
        return Geronimo2Constant.STARTUP_VM_ARGS;
    }

	protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode theMode) {
		// SHUTDOWN_CLASSPATH is the same array as STARTUP_CLASSPATH, so both branches yield
		// identical entries.
		return theMode == IAppServerManager.Mode.SHUTDOWN ? Geronimo2Constant.SHUTDOWN_CLASSPATH : Geronimo2Constant.STARTUP_CLASSPATH;
	}

	protected String getClassName(IAppServerManager.Mode theMode) {
		return "-jar";
	}
}
