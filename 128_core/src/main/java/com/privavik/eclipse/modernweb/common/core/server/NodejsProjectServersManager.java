/*
 * Static entry point for finding server types and servers, listing Node.js projects, registering
 * listeners and opening a browser for a server. Each method forwards to a single shared
 * implementation instance, obtained once when the class is initialized, so callers never hold that
 * implementation directly. Overloads without a JavaEE flag pass false, and openBrowser without a
 * parent launch configuration passes null.
 */
package com.privavik.eclipse.modernweb.common.core.server;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.internal.NodejsProjectServersManagerImpl;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

public class NodejsProjectServersManager {

	public static INodejsProjectServer[] getServers(
			INodejsProjectServerType type) {
		return INSTANCE.getServers(type, false);
	}

	public static INodejsProjectServer[] getServers(
			INodejsProjectServerType type, boolean javaEEdeployment) {
		return INSTANCE.getServers(type, javaEEdeployment);
	}

	public static INodejsProjectServer findServer(
			ILaunchConfiguration launchConfig) {
		return INSTANCE.findServer(launchConfig);
	}

	public static INodejsProjectServer findServer(ILaunch launch) {
		return INSTANCE.findServer(launch);
	}

	public static INodejsProjectServerType[] getServerTypes() {
		return INSTANCE.getServerTypes();
	}

	public static INodejsProjectServerType findServerType(String launchConfigTypeId) {
		return INSTANCE.findServerType(launchConfigTypeId);
	}

	public static INodejsProjectServerType findServerType(
			ILaunchConfiguration launchConfig) {
		return INSTANCE.findServerType(launchConfig);
	}

	public static INodejsProjectServer getDefaultProjectServer(IProject project,
			INodejsProjectServerType type, boolean javaEEdeployment) {
		return INSTANCE.getDefaultProjectServer(project, type, javaEEdeployment);
	}

	public static INodejsProjectServer[] getProjectServers(IProject project,
			INodejsProjectServerType type, boolean javaEEdeployment) {
		return INSTANCE.getProjectServers(project, type, javaEEdeployment);

	}

	public static INodejsProjectServer[] getProjectServers(IProject project,
			INodejsProjectServerType type) {
		return INSTANCE.getProjectServers(project, type);
	}

	public static void addServerListener(INodejsProjectServerListener listener) {
		INSTANCE.addServerListener(listener);
	}

	public static void removeServerListener(
			INodejsProjectServerListener listener) {
		INSTANCE.removeServerListener(listener);
	}

	public static INodejsProject[] getNodejsProjects(
			INodejsProjectServerType type) {
		return INSTANCE.getNodejsProjects(type);
	}

	public static void openBrowser(INodejsProjectServer server, String mode) {
		INSTANCE.openBrowser(server, mode, null);
	}

	public static void openBrowser(INodejsProjectServer server, String mode,
			ILaunchConfiguration parent) {
		INSTANCE.openBrowser(server, mode, parent);
	}

	/**
	 * Boolean launch configuration attribute that NodejsProjectServer.isJavaEEDeployment reads,
	 * defaulting to false when the attribute is absent.
	 */
	public static final String LAUNCH_ATTR_JAVAEE_DEPLOYMENT = "javaee-deployment";
	/**
	 * Static methods only run after class initialization has assigned this field, so declaring it
	 * after them does not matter.
	 */
	private static final NodejsProjectServersManagerImpl INSTANCE = NodejsProjectServersManagerImpl
			.getInstance();

}
