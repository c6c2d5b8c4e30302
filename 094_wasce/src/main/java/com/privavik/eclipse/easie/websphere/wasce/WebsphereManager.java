/*
 * Supplies the launch pieces for the server by picking tables from WebsphereConstant. Only the
 * program arguments depend on the mode: SHUTDOWN chooses the shutdown table and every other mode
 * the startup one. The working directory, VM arguments and classpath are shared across all modes.
 */
package com.privavik.eclipse.easie.websphere.wasce;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

public class WebsphereManager extends EASIEServerManager {

	public WebsphereManager(IAppServer theServer) {
		super(theServer);
	}

	protected ISourceLocator getSourceLocator() throws CoreException {
		return new JSPSourceLocator();
	}

	protected ParameterizedArgument getDirectory(IAppServerManager.Mode theMode) {
		return WebsphereConstant.STARTUP_DIRECTORY_ARG;
	}

	protected ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode theMode) {
		return theMode == IAppServerManager.Mode.SHUTDOWN ? WebsphereConstant.SHUTDOWN_PROGRAM_ARGS : WebsphereConstant.STARTUP_PROGRAM_ARGS;
	}

	protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode theMode) {
		return WebsphereConstant.STARTUP_VM_ARGS;
	}
	
	protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode theMode) {
		return WebsphereConstant.STARTUP_CLASSPATH;
	}

	/**
	 * Returns -jar in place of a class name. Each program-argument table chosen above begins with
	 * a jar path under the install home.
	 */
	protected String getClassName(IAppServerManager.Mode theMode) {
		return "-jar";
	}
}
