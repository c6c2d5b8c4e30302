/*
 * Creates, reads and checks launch configurations that run an application client project against
 * an EAR project and a server. createConfiguration stores the client project name, EAR project
 * name and server id as string attributes on a new working copy and saves it. The package-level
 * getters read those attributes back, with an empty-string default when one is absent, and resolve
 * them into project, EAR and server objects. validateLaunchConfig runs these lookups in a fixed
 * order and stops at the first problem. getPrimaryServer is separate: it finds a server whose
 * runtime matches a project's primary faceted runtime.
 */
package com.privavik.eclipse.blue.websphere.appclient.launch;

import com.privavik.eclipse.blue.websphere.Messages;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.appclient.IAppClientServer;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IAppClientProject;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;
import com.privavik.eclipse.j2eedt.core.JEEProjectManager;

import java.text.MessageFormat;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.wst.common.project.facet.core.runtime.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerCore;

public class AppClientLaunchUtils {
	/**
	 * Attribute keys under which the launch configuration stores the application client's target
	 * settings.
	 */
	public static final String ATTR_TARGET_SERVER_PROFILE = "com.privavik.eclipse.blue.websphere.core.appclient.server";

	public static final String ATTR_TARGET_EAR_APPLICATION = "com.privavik.eclipse.blue.websphere.core.appclient.ear";

	public static final String ATTR_CORBA_HOST = "com.privavik.eclipse.blue.websphere.core.appclient.corba.host";

	public static final String ATTR_CORBA_PORT = "com.privavik.eclipse.blue.websphere.core.appclient.corba.port";

	public static final String ATTR_VERBOSE = "com.privavik.eclipse.blue.websphere.core.appclient.verbose";

	public static final String ATTR_PROPERTIES = "com.privavik.eclipse.blue.websphere.core.appclient.props";

	public static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Returns null instead of throwing when any step raises CoreException; the exception is
	 * logged, so callers must check for null.
	 */
	public static ILaunchConfiguration createConfiguration(
			IAppClientProject project, IEARProject earProject, IServer server) {
		ILaunchConfiguration config = null;
		ILaunchConfigurationWorkingCopy wc = null;
		try {
			ILaunchConfigurationType configType = getLaunchType();
			String projectName = project.getName();
			String launchName = MessageFormat.format(
					Messages.LaunchUtils_appClient_launch_name, projectName);
			// A null container keeps the configuration in workspace metadata, and the generated
			// name avoids clashing with existing configurations of the same base name.
			wc = configType.newInstance(null, getLaunchManager()
					.generateLaunchConfigurationName(launchName));
			wc.setAttribute(IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME,
					project.getName());
			wc.setAttribute(ATTR_TARGET_EAR_APPLICATION, earProject.getName());
			wc.setAttribute(ATTR_TARGET_SERVER_PROFILE, server.getId());
			// Points JDT launching at the plugin's own classpath and source path providers by id,
			// so the runtime classpath is computed by them rather than by the default providers.
			wc.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_CLASSPATH_PROVIDER,
					"com.privavik.eclipse.blue.websphere.appclient.AppClientClasspathProvider");
			wc.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_SOURCE_PATH_PROVIDER,
					"com.privavik.eclipse.blue.websphere.appclient.AppClientSourcePathProvider");
			// Maps the configuration to the client's workspace project so it is associated with
			// that resource.
			wc.setMappedResources(new IResource[] { project.getProject() });
			// Only a successful save assigns config; any earlier failure leaves it null.
			config = wc.doSave();
		} catch (CoreException exception) {
			WebSpherePlugin.getDefault().log(exception);
		}
		return config;
	}

	protected static ILaunchConfigurationType getLaunchType() {
		// The type is looked up by identifier; the launch manager returns null if no type with
		// that id is registered.
		return AppClientLaunchUtils.getLaunchManager()
				.getLaunchConfigurationType("com.privavik.eclipse.blue.websphere.appclient.AppClientLaunchConfigDelegate");
	}

	public static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * Checks launch config for errors.
	 * @return error message or null if everything is fine
	 */
	public static String validateLaunchConfig(
			ILaunchConfiguration configuration) throws CoreException {
		// Checks run cheapest first: the three stored strings, then project and server lookups,
		// then EAR membership and server capability. For example, a configuration with a client
		// name but no EAR name returns the EAR message without resolving anything.
		if (Util.isNullOrEmpty(getAppClientProjectName(configuration)))
			return Messages.LaunchUtils_error_app_client_name_not_specified;
		if (Util.isNullOrEmpty(getEARProjectName(configuration)))
			return Messages.ApplicationClientLaunchShourtcut_message_no_EAR_specified;
		if (Util.isNullOrEmpty(getServerId(configuration)))
			return Messages.LaunchUtils_error_target_server_not_specified;

		IAppClientProject project = getAppClientProject(configuration);
		if (project == null)
			return MessageFormat
					.format(Messages.LaunchUtils_error_ACP_not_found,
							getAppClientProjectName(configuration));
		IEARProject earProject = getEARProject(configuration);
		if (earProject == null)
			return MessageFormat.format(
					Messages.LaunchUtils_error_EAR_project_not_found,
					getEARProjectName(configuration));

		// The client may have been removed from the EAR since the configuration was saved, so
		// membership is checked again at launch.
		IJEEProjectModule mod = earProject.getProjectModule(project);
		if (mod == null) {
			return MessageFormat
					.format("Application Client {0} is not longer a member of Enterprise Application {1}",
							project.getName(), earProject.getName()); 
		}
		
		IServer server = getServer(configuration);
		if (server == null)
			return MessageFormat.format(
					Messages.LaunchUtils_error_server_not_found,
					getServerId(configuration));
		// The server only supports application clients if it adapts to IAppClientServer; a null
		// adapter means that server type cannot run them.
		IAppClientServer acpServer = (IAppClientServer) server.loadAdapter(
				IAppClientServer.class, null);
		if (acpServer == null)
			return MessageFormat
					.format(Messages.LaunchUtils_error_ACP_not_supported_by_server,
							server.getName());
		if (acpServer.isRemote())
			return "Launching Application Clients on a remote server is not supported";

		return null;
	}

	static String getAppClientProjectName(ILaunchConfiguration configuration)
			throws CoreException {
		// These getters never consult the workspace; they only read stored strings, which the
		// resolvers below turn into objects.
		return configuration.getAttribute(
				IJavaLaunchConfigurationConstants.ATTR_PROJECT_NAME, EMPTY_STRING);
	}

	static String getEARProjectName(ILaunchConfiguration configuration)
			throws CoreException {
		return configuration.getAttribute(ATTR_TARGET_EAR_APPLICATION,
				EMPTY_STRING);
	}

	static String getServerId(ILaunchConfiguration configuration)
			throws CoreException {
		return configuration.getAttribute(ATTR_TARGET_SERVER_PROFILE,
				EMPTY_STRING);
	}

	public static IAppClientProject getAppClientProject(
			ILaunchConfiguration configuration) throws CoreException {
		// validateLaunchConfig treats a null result here as a missing project and reports it by
		// name.
		return JEEProjectManager
				.createAppClientProject(getAppClientProjectName(configuration));
	}

	static IEARProject getEARProject(ILaunchConfiguration configuration)
			throws CoreException {
		return JEEProjectManager
				.createEARProject(getEARProjectName(configuration));
	}

	static IServer getServer(ILaunchConfiguration configuration)
			throws CoreException {
		// Null when no defined server has the stored id, for example after the server was deleted.
		return ServerCore.findServer(getServerId(configuration));
	}
	
	/**
	 * Returns null at each missing link: no project, no primary runtime, no server runtime with
	 * the same name, or no server on that runtime. The match is by runtime name, and the first
	 * server in ServerCore's list wins.
	 */
	public static IServer getPrimaryServer(IJEEProject project) throws CoreException {
		if (project == null) return null;
		IRuntime runtime = project.getFacetedProject().getPrimaryRuntime();
		if (runtime == null) return null;
		org.eclipse.wst.server.core.IRuntime serverRuntime = ServerCore.findRuntime(runtime.getName());
		if (serverRuntime == null) return null;
		for (IServer server: ServerCore.getServers()) {
			if (serverRuntime.equals(server.getRuntime())) {
				return server;
			}
		}
		return null;
	}
}
