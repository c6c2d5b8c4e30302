/*
 * Supplies the GlassFish launch pieces to SunManager by returning the GlassfishConstant arrays
 * chosen by mode. Only SHUTDOWN gets the shutdown arrays; every other mode gets the startup ones.
 * Because the classpath, JVM options and directory are shared objects, the program arguments are
 * the only values that actually differ.
 */
package com.privavik.eclipse.easie.sunglassfish;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.sun.SunManager;

public class GlassfishManager extends SunManager {

	public GlassfishManager(IAppServer server) {
		super( server );
	}

	/**
	 * The mode is ignored because startup and shutdown use one directory argument.
	 */
	protected ParameterizedArgument getDirectory(IAppServerManager.Mode mode) {
		return GlassfishConstant.STARTUP_DIRECTORY_ARG;
	}

	protected ParameterizedArgument[] getVMArgs(IAppServerManager.Mode mode) {
		return mode == IAppServerManager.Mode.SHUTDOWN ? GlassfishConstant.SHUTDOWN_VM_ARGS : GlassfishConstant.STARTUP_VM_ARGS;
	}

	protected ParameterizedArgument[] getClasspathArgs(IAppServerManager.Mode mode) {
		return mode == IAppServerManager.Mode.SHUTDOWN ? GlassfishConstant.SHUTDOWN_CLASSPATH : GlassfishConstant.STARTUP_CLASSPATH;
	}

	protected ParameterizedArgument[] getProgramArgs(IAppServerManager.Mode mode) {
		return mode == IAppServerManager.Mode.SHUTDOWN ? GlassfishConstant.SHUTDOWN_PROGRAM_ARGS : GlassfishConstant.STARTUP_PROGRAM_ARGS;
		
	}

	protected String getClassName(IAppServerManager.Mode mode) {
		// Both branches name the same main class, so startup and shutdown run one entry point and
		// are told apart only by the start or stop program argument.
		return mode == IAppServerManager.Mode.SHUTDOWN ? "com.sun.enterprise.server.PEMain" : "com.sun.enterprise.server.PEMain";
	}

}
