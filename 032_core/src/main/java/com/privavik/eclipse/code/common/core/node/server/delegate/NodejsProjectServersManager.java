package com.privavik.eclipse.code.common.core.node.server.delegate;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerListener;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;
import com.privavik.eclipse.code.common.core.node.server.internal.NodejsProjectServersManagerImpl;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Main manager for the Nodejs server subsystem. This class is responsible for
 * creating, deleting, and maintaining the state of all Nodejs server objects.
 * More specifically, the purpose of the class is twofold:
 * <ul>
 * <li>It creates and maintains a set of {@link INodejsProjectServerType}
 * instances, one per supported Nodejs server type. Using this set, the manager
 * is able to find the correct server type for any server configuration.</li>
 * <li>To support the creation, maintenance, and deletion of all Nodejs project
 * configurations and build an operative {@link INodejsProjectServer} instance
 * for each existing Nodejs project configuration.</li>
 * </ul>
 * 
 */
public class NodejsProjectServersManager {
    /**
     * Defines a constant that can be used as the key for querying for this
     * launch configuration attribute.
     */
    public static final String LAUNCH_ATTR_JAVAEE_DEPLOYMENT = "javaee-deployment";

	/**
	 * Every method forwards to this singleton, so this class is only a static facade over
	 * NodejsProjectServersManagerImpl.
	 */
	private final static NodejsProjectServersManagerImpl INSTANCE = NodejsProjectServersManagerImpl
			.getInstance();

	/**
	 * Returns the list of server configurations that can be handled by the
	 * given server type.
	 * 
	 * @param type
	 *            the server type
	 * @return
	 */
	public static INodejsProjectServer[] getServers(INodejsProjectServerType type) {
		// Same as the two-argument overload with javaEEdeployment set to false.
		return INSTANCE.getServers(type, false);
	}

	/**
	 * Returns the list of server configurations that can be handled by the
	 * given server type.
	 * 
	 * @param type
	 *            the server type
	 * @param javaEEdeployment
	 *            to decide whether to include JavaEE deployments
	 * @return list of Nodejs server objects. May be empty.
	 */
	public static INodejsProjectServer[] getServers(INodejsProjectServerType type, boolean javaEEdeployment) {
		return INSTANCE.getServers(type, javaEEdeployment);
	}

	/**
	 * Finds a {@link INodejsProjectServer} instance for the given launch
	 * configuration.
	 * 
	 * @param launchConfig
	 *            launch configuration
	 * @return INodejsProjectServer instance for the given launch configuration,
	 *         or null if no such instance can be found
	 */
	public static INodejsProjectServer findServer(ILaunchConfiguration launchConfig) {
		// Only looks up an existing instance and returns null if there is none; use registerServer
		// to force one to be created.
		return INSTANCE.findServer(launchConfig);
	}

	/**
	 * Forces the registration of a server instance for the given launch
	 * configuration
	 * 
	 * @param launchConfig
	 *            launch configuration
	 * @return INodejsProjectServer instance for the given launch configuration,
	 *         or null if no such instance can be created
	 */
	public static INodejsProjectServer registerServer(ILaunchConfiguration launchConfig) {
		// Can still return null, for example when no server type handles the configuration.
		return INSTANCE.registerServer(launchConfig);
	}

	/**
	 * Returns the server instance responsible for maintaining the state of the
	 * supplied launch.
	 * 
	 * @param launch
	 *            Active launch instance that holds a Nodejs server process.
	 * @return INodejsProjectServer instance for the given launch, or null if no
	 *         Nodejs server process is being managed under this Launch.
	 */
	public static INodejsProjectServer findServer(ILaunch launch) {
		// Returns null for launches that do not hold a managed Nodejs server process.
		return INSTANCE.findServer(launch);
	}

	/**
	 * Returns all installed NodeJS server types.
	 * 
	 * @return list of registered NodeJS server types; may be empty
	 */
	public static INodejsProjectServerType[] getServerTypes() {
		return INSTANCE.getServerTypes();
	}

	/**
	 * Returns the server type that is operating with a launch configuration of
	 * the given type.
	 * 
	 * @param launchConfigTypeId
	 *            the launch configuration type id
	 * @return a server type or null
	 */
	public static INodejsProjectServerType findServerType(String launchConfigTypeId) {
		// Returns null when no installed server type uses this launch configuration type id.
		return INSTANCE.findServerType(launchConfigTypeId);
	}

	/**
	 * Returns the server type that is operating with the given launch
	 * configuration.
	 * 
	 * @param launchConfig
	 *            the launch configuration
	 * @return a server type or null
	 */
	public static INodejsProjectServerType findServerType(
			ILaunchConfiguration launchConfig) {
		// Returns null when no installed server type handles the configuration, which is the case
		// where NodejsProjectServer.create also returns null.
		return INSTANCE.findServerType(launchConfig);
	}

	/**
	 * Returns the server configuration is associated with the supplied project.
	 * 
	 * @see #getProjectServers(IProject, INodejsProjectServerType)
	 * @param project
	 *            the Nodejs project
	 * @param serverType
	 *            type of server configuration
	 * @param javaEEdeployment
	 *            should the server deploy the JavaEE project
	 * @return the preferred server configuration for this project.
	 */
	public static INodejsProjectServer getDefaultProjectServer(IProject project,
			INodejsProjectServerType serverType, boolean javaEEdeployment) {
		// The javaEEdeployment flag selects between JavaEE deployment servers and the others when
		// choosing the default.
		return INSTANCE.getDefaultProjectServer(project, serverType, javaEEdeployment);
	}

	/**
	 * Returns a collection of all server configurations that are associated with
	 * the supplied project.
	 * 
	 * @param project
	 *            the Nodejs project
	 * @param protoType
	 *            prototype description for the server instance
	 * @param javaEEdeployment
	 *            should the server deploy the JavaEE project
	 * @return a collection of all server configurations that may be used for
	 *         this project.
	 */
	public static INodejsProjectServer[] getProjectServers(IProject project,
			INodejsProjectServerType protoType, boolean javaEEdeployment) {
		// Unlike the two-argument overload, this one lets the caller choose whether JavaEE
		// deployment servers are considered.
		return INSTANCE.getProjectServers(project, protoType, javaEEdeployment);
	}

	/**
	 * Returns a collection of all server configurations that are associated with
	 * the supplied project.
	 * 
	 * @param project
	 *            the Nodejs project
	 * @param protoType
	 *            prototype description for the server instance
	 * @return a collection of all server configurations that may be used for
	 *         this project.
	 */
	public static INodejsProjectServer[] getProjectServers(IProject project,
			INodejsProjectServerType protoType) {
		return INSTANCE.getProjectServers(project, protoType);
	}

	/**
	 * Adds a new server instance listener. The listener instance is notified of
	 * the server instance lifecycle events.
	 * 
	 * @see INodejsProjectServerListener
	 * @param listener
	 */
	public static void addServerListener(INodejsProjectServerListener listener) {
		// Listeners are global and receive events for every server.
		// NodejsProjectServer.addListener registers here as well.
		INSTANCE.addServerListener(listener);
	}

	/**
	 * Deregisters the supplied server listener. Once unregistered, this server
	 * instance listener will no longer receive notifications upon server
	 * lifecycle changes.
	 * 
	 * @param listener
	 *            the listener instance
	 */
	public static void removeServerListener(INodejsProjectServerListener listener) {
		// This also removes listeners that were added through a server instance, because both
		// paths go through the same manager.
		INSTANCE.removeServerListener(listener);
	}

	/**
	 * Returns the list of all registered Nodejs projects for the supplied
	 * server type.
	 * 
	 * @param type
	 *            the server type
	 * @return list of Nodejs projects; may be empty
	 */
	public static INodejsProject[] getNodejsProjects(INodejsProjectServerType type) {
		// The result may be an empty array when no projects are registered for the type.
		return INSTANCE.getNodejsProjects(type);
	}

	/**
	 * Returns all server instances that may be using this project.
	 * @param project 
	 * 
	 * @return
	 */
	public static List<INodejsProjectServer> getServersForProject(IProject project) {
		// A project may be served by several server instances, so callers should not assume a
		// single result.
		return INSTANCE.getServersForProject(project);
	}

}
