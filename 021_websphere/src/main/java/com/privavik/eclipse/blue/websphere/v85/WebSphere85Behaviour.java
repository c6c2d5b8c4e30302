/*
 * Adapts the inherited server behaviour to version 8.5 by overriding hooks that each return fixed
 * launch data. Only the admin client jars come from 8.5 constants. Server start and
 * application-client settings come from the 8.0 constants, and wsadmin settings come from the 7.0
 * constants, so edits to those interfaces change this version too.
 */
package com.privavik.eclipse.blue.websphere.v85;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.blue.websphere.v70.IWebSphere70Constants;
import com.privavik.eclipse.blue.websphere.v80.IWebSphere80Constants;
import com.privavik.eclipse.server.core.PrivavikServerLaunchConfig;
import com.privavik.eclipse.server.core.IPrivavikServerLaunchConfig;

public class WebSphere85Behaviour extends WebSphereServerBehaviour {

    @Override
    protected String[] getAdminClientJars() {
        return IWebSphere85Constants.ADMIN_CLIENT_JARS;
    }

    //reuses the WebSphere 8.0 launch settings; no config is created for shutdown
    protected IPrivavikServerLaunchConfig createServerLaunchConfig(boolean shutdown) {
        // A caller passing true gets null back rather than an exception, so it must check for
        // null.
        if (!shutdown) {
            // Combines the 8.0 VM arguments, classpath and environment with the shared program
            // arguments, and starts the bootstrap launcher class from the server's bin directory.
            return new PrivavikServerLaunchConfig(getPrivavikServer(),
                    "${server-location}/bin",
                    IWebSphere80Constants.LAUNCH_START_VM_ARGS,
                    IWebSphere80Constants.LAUNCH_START_CLASSPATH,
                    "com.ibm.ws.bootstrap.WSLauncher",
                    IWebSphereConstants.LAUNCH_START_PROGRAM_ARGS,
                    IWebSphere80Constants.LAUNCH_ENV_VARS,
                    false);
        }
        
        return null;
    }
    
    @Override
    protected String[] internalGetAppClientClasspath() {
        // Application clients use the 8.0 classpath and VM arguments unchanged.
        return IWebSphere80Constants.CLIENT_LAUNCH_CLASSPATH;
    }

    @Override
    protected String[] internalGetAppClientVMArgs() {
        return IWebSphere80Constants.CLIENT_LAUNCH_VM_ARGS;
    }

    /** wsadmin runs the same way on every version: the admin script settings the 7.0 constants hold. */
    @Override
    protected String[] internalGetWSAdminClasspath() {
        return IWebSphere70Constants.ADMIN_SCRIPT_LAUNCH_CLASSPATH;
    }

    @Override
    protected String[] internalGetWSAdminVMArgs() {
        // Kept in step with the classpath above, since both come from the same 7.0 admin script
        // constants.
        return IWebSphere70Constants.ADMIN_SCRIPT_LAUNCH_VM_ARGS;
    }
}
