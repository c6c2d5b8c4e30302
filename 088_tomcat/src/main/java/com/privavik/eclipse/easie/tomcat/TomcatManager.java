/*
 * Supplies the Tomcat launch pieces for start and stop modes from TomcatConstant's fixed arrays,
 * plus a JSP-aware source locator for debugging.
 */
package com.privavik.eclipse.easie.tomcat;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

public class TomcatManager extends EASIEServerManager {

	public TomcatManager( IAppServer theServer ) {
		super(theServer);
	}
	
	protected ISourceLocator getSourceLocator() throws CoreException {
		// A new locator is created on each call.
		return new JSPSourceLocator();
	}

	protected ParameterizedArgument getDirectory( IAppServerManager.Mode theMode ) {
		// The /bin directory under the Tomcat home is used in every mode.
		return TomcatConstant.STARTUP_DIRECTORY_ARG;
	}
	protected ParameterizedArgument[] getProgramArgs( IAppServerManager.Mode theMode ) {
		// This is the only choice that changes the command between modes. The shutdown classpath,
		// VM arguments, directory and class name equal the startup ones, so launches differ only
		// by the final start or stop argument.
		return theMode == IAppServerManager.Mode.SHUTDOWN ?
		   TomcatConstant.SHUTDOWN_PROGRAM_ARGS : TomcatConstant.STARTUP_PROGRAM_ARGS;
	}
	protected ParameterizedArgument[] getVMArgs( IAppServerManager.Mode theMode ) {
		return theMode == IAppServerManager.Mode.SHUTDOWN ?
				TomcatConstant.SHUTDOWN_VM_ARGS : TomcatConstant.STARTUP_VM_ARGS;
	}
	protected ParameterizedArgument[] getClasspathArgs( IAppServerManager.Mode theMode ) {
		return theMode == IAppServerManager.Mode.SHUTDOWN ?
				TomcatConstant.SHUTDOWN_CLASSPATH : TomcatConstant.STARTUP_CLASSPATH;
	}

	protected String getClassName( IAppServerManager.Mode theMode ) {
		return theMode == IAppServerManager.Mode.SHUTDOWN ?
				TomcatConstant.SHUTDOWN_CLASS : TomcatConstant.STARTUP_CLASS;
	}
	
}
