/*
 * Supplies the WebSphere 7.0 launch settings that WebSphereServerBehaviour asks its subclasses
 * for: admin client jars, the server start configuration, and the classpath and VM arguments for
 * the application client and for wsadmin. Each comes back as a shared constant array from
 * IWebSphere70Constants.
 */
package com.privavik.eclipse.blue.websphere.v70;

import com.privavik.eclipse.blue.websphere.IWebSphereConstants;
import com.privavik.eclipse.blue.websphere.WebSphereServerBehaviour;
import com.privavik.eclipse.server.core.PrivavikServerLaunchConfig;
import com.privavik.eclipse.server.core.IPrivavikServerLaunchConfig;

public class WebSphere70Behaviour extends WebSphereServerBehaviour {
	@Override
	protected String[] getAdminClientJars() {
		return IWebSphere70Constants.ADMIN_CLIENT_JARS;
	}
	
	/**
	 * Only a start request gets a config, and a shutdown request returns null. The start runs
	 * WSLauncher from the server's bin folder, combining the 7.0 VM arguments, classpath and
	 * environment with the program arguments that all versions share.
	 */
	protected IPrivavikServerLaunchConfig createServerLaunchConfig(boolean isShutdown) {
		return !isShutdown ? new PrivavikServerLaunchConfig(getPrivavikServer(), "${server-location}/bin", 
				IWebSphere70Constants.LAUNCH_START_VM_ARGS, IWebSphere70Constants.LAUNCH_START_CLASSPATH, 
				"com.ibm.ws.bootstrap.WSLauncher", IWebSphereConstants.LAUNCH_START_PROGRAM_ARGS, 
				IWebSphere70Constants.LAUNCH_ENV_VARS, false) : null;
	}

	@Override
	protected String[] internalGetAppClientClasspath() {
		return IWebSphere70Constants.CLIENT_LAUNCH_CLASSPATH;
	}
	
	@Override
	protected String[] internalGetAppClientVMArgs() {
		return IWebSphere70Constants.CLIENT_LAUNCH_VM_ARGS;
	}

    /** wsadmin runs the same way on every version: the admin script settings the 7.0 constants hold. */
    @Override
    protected String[] internalGetWSAdminClasspath() {
        return IWebSphere70Constants.ADMIN_SCRIPT_LAUNCH_CLASSPATH;
    }

    @Override
    protected String[] internalGetWSAdminVMArgs() {
        return IWebSphere70Constants.ADMIN_SCRIPT_LAUNCH_VM_ARGS;
    }
}
