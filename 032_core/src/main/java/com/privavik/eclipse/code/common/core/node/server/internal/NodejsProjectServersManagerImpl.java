/*
 * Keeps a process-wide registry of Node.js project servers built on the launch configurations of
 * the debug framework. It holds three collections: server types read from an extension point and
 * keyed by launch configuration type id, servers keyed by their launch configuration, and
 * workspace projects that support at least one server type. The registry is filled once while the
 * class initializes. Launch configuration add, change and remove callbacks keep the server index
 * in step, re-keying an entry when a configuration is moved. Resource deltas that touch a
 * monitored project-relative path refresh that project's entry. Every change is reported to
 * registered listeners after the relevant lock, held on the collection object itself, has been
 * released.
 */
package com.privavik.eclipse.code.common.core.node.server.internal;

import com.privavik.eclipse.code.common.core.internal.CodeCommonCore;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.project.NodejsProjectManager;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerListener;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServerType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class NodejsProjectServersManagerImpl
		implements ILaunchConfigurationListener, IResourceChangeListener {
	/**
	 * Selects which listener method notifyListeners calls; PROJECT_LIST_CHANGED is dispatched
	 * without a server argument.
	 */
	enum ServerEventType {
		ADDED, REMOVED, CONFIG_CHANGED, STATE_CHANGED, PROJECT_LIST_CHANGED
	};

	private static final NodejsProjectServersManagerImpl INSTANCE = new NodejsProjectServersManagerImpl();
	static {
		INSTANCE.init();
	}

	private static final String EXT_NODEJS_PROJECT_SERVERS = "com.privavik.eclipse.code.server.nodejsProjectServers"; //$NON-NLS-1$
	private static final String EL_SERVER_TYPE = "server-type"; //$NON-NLS-1$

	public static NodejsProjectServersManagerImpl getInstance() {
		return INSTANCE;
	}

	/**
	 * Keyed by launch configuration type identifier, the same key
	 * findServerType(ILaunchConfiguration) derives from a configuration's type.
	 */
	private IndexedList<String, NodejsProjectServerType> types = new IndexedList<String, NodejsProjectServerType>();
	/**
	 * Saved configurations are stored under their original configuration. An unsaved working copy
	 * can sit under its own key until saveAndRegister or addServer replaces it.
	 */
	private IndexedList<ILaunchConfiguration, NodejsProjectServer> servers = new IndexedList<ILaunchConfiguration, NodejsProjectServer>();
	private HashMap<IProject, INodejsProject> projects = new HashMap<IProject, INodejsProject>();
	private List<INodejsProjectServerListener> listeners = new ArrayList<INodejsProjectServerListener>();
	private IPath[] monitoredResources;
	/**
	 * Set only while saveAndRegister saves a working copy, so the launchConfigurationAdded
	 * callback fired on the same thread skips that configuration. Being per thread, it leaves
	 * additions arriving on other threads untouched.
	 */
	private ThreadLocal<Boolean> ignoreAddition = new ThreadLocal<Boolean>();
	private ILaunchManager launchManager = DebugPlugin.getDefault()
			.getLaunchManager();

	private NodejsProjectServersManagerImpl() {
	}

	/**
	 * Each step is guarded separately, so a failed listener registration is logged and loading
	 * still continues. Server types must be loaded first, because the resource listener is only
	 * registered when some type declares monitored resources.
	 */
	private void init() {
		loadExtPoint();
		try {
			DebugPlugin.getDefault().getLaunchManager()
					.addLaunchConfigurationListener(this);
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
		}
		try {
			// If loadExtPoint failed before assigning monitoredResources, it is still null here.
			// The length check then throws inside this try, the failure is logged, and no resource
			// listener is registered.
			if (monitoredResources.length > 0) {
				ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
						IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.POST_BUILD);
			}
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
		}
		loadServers();
		loadProjects();
	}

	private void loadProjects() {
		try {
			IProject[] allProjects = ResourcesPlugin.getWorkspace().getRoot()
					.getProjects();
			synchronized (projects) {
				// Only projects that adapt to a Node.js project and support at least one server
				// type are recorded. An exception part way through leaves the projects recorded so
				// far in place.
				for (IProject p : allProjects) {
					INodejsProject np = NodejsProjectManager
							.adapt(p);
					if (np != null && np.supportedServerTypes().length > 0) {
						projects.put(p, np);
					}
				}
			}
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
		}
	}

	private void refreshProject(IProject project) {
		INodejsProject np = null;
		boolean removed = false;
		synchronized (projects) {
			// Adapting again decides whether the project still qualifies. For example, a project
			// that drops all its server types is removed, and notification happens only if it had
			// been recorded.
			np = NodejsProjectManager.adapt(project);
			if (np != null && np.supportedServerTypes().length > 0) {
				projects.put(project, np);
			} else {
				removed = projects.remove(project) != null;
				np = null;
			}
		}
		// A qualifying project triggers PROJECT_LIST_CHANGED even when it was already present. The
		// event is sent outside the projects lock.
		if (np != null || removed) {
			notifyListeners(ServerEventType.PROJECT_LIST_CHANGED, null);
		}
	}

	private void loadExtPoint() {
		try {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IExtensionPoint point = registry.getExtensionPoint(EXT_NODEJS_PROJECT_SERVERS);

			IConfigurationElement[] elements = point.getConfigurationElements();
			HashSet<String> monitoredResourcesSet = new HashSet<String>();
			for (IConfigurationElement el : elements) {
				if (el.getName().equals(EL_SERVER_TYPE)) {
					try {
						NodejsProjectServerType type = new NodejsProjectServerType(el);
						// Duplicate monitored paths across types collapse in the set, so types
						// declaring "a:b" and "b" yield two paths. Declarations that fail
						// validation are dropped without logging, while CoreException from
						// expression conversion is logged.
						types.addItemWithKey(type.getLaunchConfigurationType(), type);
						monitoredResourcesSet.addAll(Arrays.asList(type.getMonitoredResources()));
					} catch (InitException e) {
						// incomplete server type declarations are skipped
					} catch (CoreException e) {
						CodeCommonCore.getDefault().log(e);
					}
				}
			}
			monitoredResources = new IPath[monitoredResourcesSet.size()];
			int i = 0;
			for (String res : monitoredResourcesSet) {
				monitoredResources[i++] = new Path(res);
			}
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
		}
	}

	/**
	 * Performs no locking on servers itself. The callers shown, loadServers,
	 * launchConfigurationAdded and registerServer, already hold that lock.
	 */
	private NodejsProjectServer addServer(ILaunchConfiguration launchConfig) {
		try {
			ILaunchConfiguration original = getOriginal(launchConfig);
			if (original != null) {
				launchConfig = original;
			}
			IProject launchConfigProject = getProject(launchConfig);
			if (launchConfigProject != null) {
				// remove old duplicates
				for (ILaunchConfiguration next : servers.getKeys()) {
					if (next.isWorkingCopy()
							&& launchConfigProject.equals(getProject(next))) {
						servers.removeItemByKey(next);
						break;
					}
				}
			}
			NodejsProjectServer server = NodejsProjectServer.create(launchConfig);
			// A null from NodejsProjectServer.create means the configuration is not turned into a
			// server, so nothing is registered.
			if (server == null)
				return null;
			servers.addItemWithKey(server.getLaunchConfiguration(), server);
			IProject project = null;
			try {
				project = server.getProject();
			} catch (CoreException e) {
			}
			// Recording the server's project here sends no PROJECT_LIST_CHANGED, unlike
			// refreshProject.
			if (project != null) {
				INodejsProject np = NodejsProjectManager.adapt(project);
				if (np != null && np.supportedServerTypes().length > 0) {
					synchronized (projects) {
						projects.put(project, np);
					}
				}
			}
			return server;
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
		}
		return null;
	}

	private IProject getProject(ILaunchConfiguration configuration) {
		try {
			IResource[] mappedResources = configuration.getMappedResources();
			if (mappedResources == null)
				return null;
			// Returns the first mapped resource that is a project. It returns null when no
			// resources are mapped, none is a project, or the lookup throws.
			return (IProject) Arrays.stream(mappedResources).filter(next -> next instanceof IProject)
					.findFirst().orElse(null);
		} catch (Exception ce) {
			return null;
		}
	}

	private void loadServers() {
		try {
			// The whole scan runs under the servers lock, so callbacks that need the lock wait
			// until every existing configuration has been indexed.
			synchronized (servers) {
				try {
					ILaunchConfiguration[] launchConfigurations = launchManager
							.getLaunchConfigurations();
					for (ILaunchConfiguration launchConfig : launchConfigurations) {
						addServer(launchConfig);
					}
				} catch (CoreException e) {
					CodeCommonCore.getDefault().log(e);
				}
			}
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
		}
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();
		try {
			if (delta == null)
				return;
			delta.accept(new IResourceDeltaVisitor() {
				@Override
				public boolean visit(IResourceDelta delta) throws CoreException {
					IResource res = delta.getResource();
					// The workspace root falls through to return true, so the visitor reaches each
					// changed project. At project level it checks each monitored path with
					// findMember and refreshes the project once on the first hit. It returns false
					// so folders and files beneath are never visited.
					switch (res.getType()) {
					case IResource.FILE:
						return false;
					case IResource.FOLDER:
						return false;
					case IResource.PROJECT:
						for (IPath path : monitoredResources) {
							if (delta.findMember(path) != null) {
								refreshProject((IProject) res);
								break;
							}
						}
						return false;
					}
					return true;
				}
			});
		} catch (CoreException e) {
			CodeCommonCore.getDefault().log(e);
		}
	}

	public void saveAndRegister(NodejsProjectServer server)
			throws CoreException {
		// Only a brand-new working copy, one without a parent, is saved and registered. A saved
		// configuration or a working copy of an existing one returns without doing anything.
		if (!server.getLaunchConfiguration().isWorkingCopy()
				|| ((ILaunchConfigurationWorkingCopy) server
						.getLaunchConfiguration()).getParent() != null) {
			return;
		}
		ignoreAddition.set(Boolean.TRUE);
		// The finally block clears the flag even when doSave throws, so later additions on this
		// thread are not skipped.
		try {
			ILaunchConfigurationWorkingCopy workingCopy = (ILaunchConfigurationWorkingCopy) server
					.getLaunchConfiguration();
			server.configuration = workingCopy.doSave();
			synchronized (servers) {
				servers.removeItemByKey(workingCopy);
				// The entry moves from the working-copy key to the saved original, the key that
				// findServer and the launch callbacks use.
				servers.addItemWithKey(getOriginal(server.configuration),
						server);
			}
		} finally {
			ignoreAddition.remove();
		}
		notifyListeners(ServerEventType.ADDED, server);
	}

	@Override
	public void launchConfigurationAdded(ILaunchConfiguration configuration) {
		// Only the exact Boolean.TRUE set by saveAndRegister matches; an unset flag is null.
		if (ignoreAddition.get() == Boolean.TRUE) {
			return;
		}
		NodejsProjectServer server = null;
		ILaunchConfiguration oldConfig = null;
		synchronized (servers) {
			// Configurations already indexed are ignored, so nothing is notified for them.
			if (servers.getItemByKey(configuration) == null) {
				oldConfig = launchManager.getMovedFrom(configuration);
				if (oldConfig != null) {
					server = servers.getItemByKey(oldConfig);
					if (server != null) {
						// was moved, need to re-key
						server.launchConfigMoved(configuration);
						servers.removeItemByKey(oldConfig);
						servers.addItemWithKey(
								server.getLaunchConfiguration(),
								server);
					} else {
						// A move whose old configuration was never indexed still creates a fresh
						// server. Because oldConfig is non-null, it is then reported as
						// CONFIG_CHANGED rather than ADDED.
						server = addServer(configuration);
					}
				} else {
					server = addServer(configuration);
				}
			}
		}
		if (server != null) {
			if (oldConfig == null) {
				notifyListeners(ServerEventType.ADDED, server);
			} else {
				notifyListeners(ServerEventType.CONFIG_CHANGED, server);
			}
		}
	}

	@Override
	public void launchConfigurationChanged(ILaunchConfiguration configuration) {
		NodejsProjectServer server;
		synchronized (servers) {
			// Looks up the configuration exactly as given, without mapping a working copy to its
			// original, so only indexed keys produce CONFIG_CHANGED.
			server = servers.getItemByKey(configuration);
		}
		if (server != null) {
			notifyListeners(ServerEventType.CONFIG_CHANGED, server);
		}
	}

	@Override
	public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
		NodejsProjectServer server;
		synchronized (servers) {
			server = servers.getItemByKey(configuration);
			// The removal half of a move leaves the entry for launchConfigurationAdded to re-key,
			// and no REMOVED is notified in that case.
			if (server != null
					&& launchManager.getMovedTo(configuration) == null) {
				// Removes by value, so the entry goes regardless of which key object it is stored
				// under.
				servers.removeItem(server);
			} else {
				server = null;
			}
		}
		if (server != null) {
			notifyListeners(ServerEventType.REMOVED, server);
		}
	}

	/**
	 * Builds a new list under the lock, so callers can iterate the result without holding it.
	 * Servers whose project cannot be resolved or is not accessible are skipped.
	 */
	private List<NodejsProjectServer> internalGetServers(INodejsProjectServerType type) {
		synchronized (servers) {
			List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
			for (NodejsProjectServer server : servers.getItemList()) {
				if (type.equals(server.getServerType())) {
					IProject project = getProject(server);
					if (project == null || !project.isAccessible())
						continue;
					result.add(server);
				}
			}
			return result;
		}
	}

	private IProject getProject(NodejsProjectServer server) {
		try {
			return server.getProject();
		} catch (CoreException e) {
			return null;
		}
	}

	public List<INodejsProjectServer> getServersForProject(IProject project) {
		List<INodejsProjectServer> result = new ArrayList<INodejsProjectServer>();
		// For each type, collects servers with isJavaEEDeployment false that belong to the
		// project. If a type has none, a stub server is created for each matching Node.js project
		// and its configuration registered. Registering sends ADDED and indexes the server, so a
		// later call can find it instead of creating another.
		for (final INodejsProjectServerType serverType : getServerTypes()) {
			boolean foundForType = false;
			for (INodejsProjectServer server : getServers(serverType, false)) {
				try {
					if (project.equals(server.getProject())) {
						result.add(server);
						foundForType = true;
					}
				} catch (CoreException e) {
					// ignore
				}
			}
			if (!foundForType) {
				for (INodejsProject nodejsProject : getNodejsProjects(serverType)) {
					if (project.equals(nodejsProject.getProject())) {
						try {
							INodejsProjectServer server = serverType.createStubServer(nodejsProject);
							// registerServer can return null when addServer fails, and that null
							// is added to the result as is.
							result.add(registerServer(server.getLaunchConfiguration()));
						} catch (CoreException e) {
							CodeCommonCore.getDefault().log(e);
						}
					}
				}
			}
		}
		return result;
	}

	public NodejsProjectServer[] getServers(INodejsProjectServerType type) {
		List<NodejsProjectServer> result = internalGetServers(type);
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	public NodejsProjectServer[] getServers(INodejsProjectServerType type,
			boolean javaEEdeployment) {
		List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
		for (NodejsProjectServer server : internalGetServers(type)) {
			if (server.isJavaEEDeployment() == javaEEdeployment) {
				result.add(server);
			}
		}
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	public NodejsProjectServer findServer(ILaunchConfiguration launchConfig) {
		synchronized (servers) {
			// Maps a working copy to its original first, so a working copy of a saved
			// configuration finds the saved server.
			return servers.getItemByKey(getOriginal(launchConfig));
		}
	}

	public NodejsProjectServer registerServer(ILaunchConfiguration configuration) {
		NodejsProjectServer server;
		synchronized (servers) {
			// Uses the configuration as given. An already-indexed configuration is returned
			// without any notification, and only a newly added server triggers ADDED.
			server = servers.getItemByKey(configuration);
			if (server != null)
				return server;
			if (server == null) {
				server = addServer(configuration);
			}
		}
		if (server != null) {
			notifyListeners(ServerEventType.ADDED, server);
		}
		return server;
	}

	public INodejsProjectServer findServer(ILaunch launch) {
		synchronized (servers) {
			return servers.getItemByKey(getOriginal(launch
					.getLaunchConfiguration()));
		}
	}

	public NodejsProjectServerType[] getServerTypes() {
		return types.getItemList().toArray(
				new NodejsProjectServerType[types.getItemList().size()]);
	}

	public NodejsProjectServerType findServerType(String launchConfigType) {
		return types.getItemByKey(launchConfigType);
	}

	public NodejsProjectServerType findServerType(ILaunchConfiguration launchConfig) {
		try {
			// A configuration without a type yields null, as does any exception from reading the
			// type, which is also logged.
			return launchConfig.getType() == null ? null : types.getItemByKey(launchConfig.getType()
					.getIdentifier());
		} catch (Exception e) {
			CodeCommonCore.getDefault().log(e);
			return null;
		}
	}

	public NodejsProjectServer getDefaultProjectServer(IProject project, INodejsProjectServerType type, boolean javaEEdeployment) {
		return null;
	}

	private List<NodejsProjectServer> internalGetProjectServers(IProject project, INodejsProjectServerType type) {
		List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
		// Servers whose project lookup throws CoreException are logged and left out instead of
		// failing the whole query.
		for (NodejsProjectServer server : internalGetServers(type)) {
			try {
				if (server.getProject().equals(project)) {
					result.add(server);
				}
			} catch (CoreException e) {
				CodeCommonCore.getDefault().log(e);
			}
		}
		return result;
	}

	public NodejsProjectServer[] getProjectServers(IProject project, INodejsProjectServerType type, boolean javaEEdeployment) {
		List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
		for (NodejsProjectServer server : internalGetProjectServers(project, type)) {
			if (server.isJavaEEDeployment() == javaEEdeployment) {
				result.add(server);
			}
		}
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	public NodejsProjectServer[] getProjectServers(IProject project, INodejsProjectServerType type) {
		List<NodejsProjectServer> result = internalGetProjectServers(
				project, type);
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	public INodejsProject[] getNodejsProjects(INodejsProjectServerType type) {
		synchronized (projects) {
			List<INodejsProject> result = new ArrayList<INodejsProject>();
			for (INodejsProject project : projects.values()) {
				for (INodejsProjectServerType supportedType : project.supportedServerTypes()) {
					if (type.equals(supportedType)) {
						result.add(project);
						// Stops at the first matching supported type, so each project appears at
						// most once even if it lists the type more than once.
						break;
					}
				}
			}
			return result.toArray(new INodejsProject[result.size()]);
		}
	}

	void notifyListeners(ServerEventType type, INodejsProjectServer server) {
		INodejsProjectServerListener[] copy;
		synchronized (listeners) {
			// Dispatch iterates over a copy taken under the lock, so listeners may add or remove
			// listeners while being notified.
			copy = listeners.toArray(new INodejsProjectServerListener[listeners.size()]);
		}
		for (INodejsProjectServerListener listener : copy) {
			try {
				switch (type) {
				case ADDED:
					listener.serverAdded(server);
					break;
				case REMOVED:
					listener.serverRemoved(server);
					break;
				case CONFIG_CHANGED:
					listener.serverConfigurationChanged(server);
					break;
				case STATE_CHANGED:
					listener.serverStateChanged(server);
					break;
				case PROJECT_LIST_CHANGED:
					listener.nodejsProjectListChanged();
					break;
				}
			} catch (Exception e) {
				// An exception from one listener is logged and does not stop the remaining
				// listeners.
				CodeCommonCore.getDefault().log(e);
			}
		}
	}

	public void addServerListener(INodejsProjectServerListener listener) {
		synchronized (listeners) {
			// Adding the same listener twice has no effect, so it is notified once per event.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeServerListener(INodejsProjectServerListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private ILaunchConfiguration getOriginal(ILaunchConfiguration launchConfig) {
		if (launchConfig != null && launchConfig.isWorkingCopy()) {
			// For a newly created working copy, getOriginal returns null. That null key is then
			// used by callers such as findServer and saveAndRegister.
			return ((ILaunchConfigurationWorkingCopy) launchConfig)
					.getOriginal();
		}
		return launchConfig;
	}

}
