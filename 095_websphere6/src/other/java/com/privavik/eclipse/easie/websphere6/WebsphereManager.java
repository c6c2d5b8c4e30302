/*
 * Overrides the parent manager's hooks to supply launch settings for starting and stopping this
 * application server. Each argument hook tests only for the SHUTDOWN mode and returns the matching
 * shutdown set from WebsphereConstant, so every other mode gets the startup set. Debug source
 * lookup uses a JSP source locator.
 */
package com.privavik.eclipse.easie.websphere6;

import com.privavik.eclipse.core.ParameterizedArgument;
import com.privavik.eclipse.easie.core.IAppServer;
import com.privavik.eclipse.easie.core.IAppServerManager;
import com.privavik.eclipse.wdt.jsp.debug.JSPSourceLocator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ISourceLocator;

public class WebsphereManager extends
        com.privavik.eclipse.easie.websphere.WebsphereManager {

    public WebsphereManager(IAppServer appServer) {
        super(appServer);
    }

    /**
     * A new locator is built on each call, so launches share no locator state.
     */
    protected ISourceLocator getSourceLocator() throws CoreException {
        return new JSPSourceLocator();
    }

    /**
     * The mode is ignored here: startup and shutdown both run from the startup directory argument.
     */
    protected ParameterizedArgument 
            getDirectory(IAppServerManager.Mode mode) {
        return WebsphereConstant.STARTUP_DIRECTORY_ARG;
    }

    protected ParameterizedArgument[] 
            getProgramArgs(IAppServerManager.Mode mode) {
        return mode == IAppServerManager.Mode.SHUTDOWN
            ? WebsphereConstant.SHUTDOWN_PROGRAM_ARGS
            : WebsphereConstant.STARTUP_PROGRAM_ARGS;
    }

    protected ParameterizedArgument[] 
            getVMArgs(IAppServerManager.Mode mode) {
        return mode == IAppServerManager.Mode.SHUTDOWN
            ? WebsphereConstant.SHUTDOWN_VM_ARGS
            : WebsphereConstant.STARTUP_VM_ARGS;
    }

    protected ParameterizedArgument[]
            getClasspathArgs(IAppServerManager.Mode mode) {
        return mode == IAppServerManager.Mode.SHUTDOWN
            ? WebsphereConstant.SHUTDOWN_CLASSPATH
            : WebsphereConstant.STARTUP_CLASSPATH;
    }

    /**
     * Both branches name the same launcher class, so startup and shutdown differ only in their
     * program, VM and classpath arguments.
     */
    protected String getClassName(IAppServerManager.Mode mode) {
        return mode == IAppServerManager.Mode.SHUTDOWN
            ? "com.ibm.ws.bootstrap.WSLauncher"
            : "com.ibm.ws.bootstrap.WSLauncher";
    }
}
