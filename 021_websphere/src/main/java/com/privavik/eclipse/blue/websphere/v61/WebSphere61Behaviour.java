/*
 * Supplies the 6.1 launch settings to the shared server behaviour by returning arrays from
 * IWebSphere61Constants, plus wsadmin settings taken from the 7.0 constants. The base class calls
 * these hooks. createServerLaunchConfig is the only method here that builds an object, and it
 * builds one only for starting the server.
 */
package com.privavik.eclipse.blue.websphere.v61;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.v70.IWebSphere70Constants;
import com.privavik.eclipse.server.core.PrivavikServerLaunchConfig;
import com.privavik.eclipse.server.core.IPrivavikServerLaunchConfig;

public class WebSphere61Behaviour extends WebSphereServerBehaviour {
    
    protected String[] getAdminClientJars() {
        return IWebSphere61Constants.ADMIN_CLIENT_JARS;
    }

    /**
     * For a start, pairs the 6.1 VM arguments, classpath and environment with the WSLauncher main
     * class and the base start program arguments. The second argument points at the server's bin
     * directory.
     */
    protected IPrivavikServerLaunchConfig createServerLaunchConfig(boolean isShutdown) {
        if (isShutdown) {
            // A shutdown request gets no launch configuration from this method.
            return null;
        }
        return new PrivavikServerLaunchConfig(
                getPrivavikServer(),
                "${server-location}/bin", //$NON-NLS-1$
                IWebSphere61Constants.LAUNCH_START_VM_ARGS,
                IWebSphere61Constants.LAUNCH_START_CLASSPATH,
                "com.ibm.ws.bootstrap.WSLauncher", //$NON-NLS-1$
                IWebSphereConstants.LAUNCH_START_PROGRAM_ARGS,
                IWebSphere61Constants.LAUNCH_ENV_VARS,
                false);
    }

    protected String[] internalGetAppClientClasspath() {
        return IWebSphere61Constants.CLIENT_LAUNCH_CLASSPATH;
    }

    protected String[] internalGetAppClientVMArgs() {
        return IWebSphere61Constants.CLIENT_LAUNCH_VM_ARGS;
    }

    /** wsadmin runs the same way on every version: the admin script settings the 7.0 constants hold. */
    @Override
    protected String[] internalGetWSAdminClasspath() {
        return IWebSphere70Constants.ADMIN_SCRIPT_LAUNCH_CLASSPATH;
    }

    @Override
    protected String[] internalGetWSAdminVMArgs() {
        // Also taken from the 7.0 constants, to match the classpath above.
        return IWebSphere70Constants.ADMIN_SCRIPT_LAUNCH_VM_ARGS;
    }
}
