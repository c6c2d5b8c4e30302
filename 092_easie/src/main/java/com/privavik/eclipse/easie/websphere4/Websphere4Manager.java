/*
 * Supplies the launch pieces for the Websphere4 server by choosing between the startup and
 * shutdown arrays in Websphere4Constant according to the requested mode.
 */
package com.privavik.eclipse.easie.websphere4;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.easie.core.EASIEServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

public class Websphere4Manager extends EASIEServerManager {

    public Websphere4Manager( IAppServer server ) {
        super( server );
    }

    protected ISourceLocator getSourceLocator() throws CoreException {
        // A new JSP-aware source locator is created on each call.
        return new JSPSourceLocator();
    }

    protected ParameterizedArgument getDirectory( IAppServerManager.Mode theMode ) {
        // Startup and shutdown share one working directory object, so the mode is not consulted.
        return Websphere4Constant.STARTUP_DIRECTORY_ARG;
    }

    protected ParameterizedArgument[] getProgramArgs( IAppServerManager.Mode theMode ) {
        // Only SHUTDOWN selects the shutdown set; every other mode gets the startup arrays.
        return ( theMode == IAppServerManager.Mode.SHUTDOWN ) ?
                Websphere4Constant.SHUTDOWN_PROGRAM_ARGS : Websphere4Constant.STARTUP_PROGRAM_ARGS;
    }

    protected ParameterizedArgument[] getVMArgs( IAppServerManager.Mode theMode ) {
        return ( theMode == IAppServerManager.Mode.SHUTDOWN ) ?
                Websphere4Constant.SHUTDOWN_VM_ARGS : Websphere4Constant.STARTUP_VM_ARGS;
    }

    protected ParameterizedArgument[] getClasspathArgs( IAppServerManager.Mode theMode ) {
        return ( theMode == IAppServerManager.Mode.SHUTDOWN ) ?
            Websphere4Constant.SHUTDOWN_CLASSPATH : Websphere4Constant.STARTUP_CLASSPATH;
    }

    protected String getClassName( IAppServerManager.Mode theMode ) {
        // Both modes launch the same bootstrap class; they differ only in their classpath, VM and
        // program arguments.
        return ( theMode == IAppServerManager.Mode.SHUTDOWN ) ?
            "com.ibm.ws.bootstrap.WSLauncher" : "com.ibm.ws.bootstrap.WSLauncher";
    }
}
