/*
 * Keeps a single registry of Node.js project servers, each backed by an Eclipse launch
 * configuration, together with the workspace projects that support at least one server type. When
 * the class loads, it reads the server types from the extension point and registers itself for
 * launch configuration events. It also registers for resource changes when any type declares paths
 * to watch, then fills both collections from the current workspace state. Later events update the
 * shared `servers` index and `projects` map, each under its own lock, and listeners are told about
 * changes only after that lock is released. `openBrowser` runs separately, scheduling a background
 * job that opens the server URL in a browser.
 */
package com.privavik.eclipse.modernweb.common.core.server.internal;

import com.privavik.eclipse.code.common.core.node.server.internal.IndexedList;
import com.privavik.eclipse.code.common.core.node.server.internal.InitException;
import com.privavik.eclipse.core.util.LaunchingUtils;
import com.privavik.eclipse.javascript.debug.core.jsdi.IVirtualMachine;
import com.privavik.eclipse.javascript.debug.core.launching.IJSWebAppBrowserLaunchingDelegate;
import com.privavik.eclipse.javascript.debug.core.launching.internal.JSAppsLaunchingManager;
import com.privavik.eclipse.javascript.debug.core.launching.internal.VirtualConsoleProcess;
import com.privavik.eclipse.javascript.debug.core.sourcelookup.internal.JSSourceLocator;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.project.NodejsProjectManager;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerListener;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServerType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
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
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.core.model.IProcess;

public class NodejsProjectServersManagerImpl implements ILaunchConfigurationListener, IResourceChangeListener {

	private static final NodejsProjectServersManagerImpl INSTANCE = new NodejsProjectServersManagerImpl();

	static {
		// Runs once, during class initialization, so the registry is fully loaded before any
		// caller can obtain it through getInstance.
		INSTANCE.init();
	}

	public static NodejsProjectServersManagerImpl getInstance() {
		return INSTANCE;
	}

	private static final String EXT_NODEJS_PROJECT_SERVERS = "nodejsProjectServers"; //$NON-NLS-1$

	private static final String EL_SERVER_TYPE = "server-type"; //$NON-NLS-1$

	/**
	 * Keyed by the launch configuration type identifier each server type declares, which is what
	 * findServerType(ILaunchConfiguration) looks up. It is written only during init, so it is read
	 * without a lock.
	 */
	private IndexedList<String, NodejsProjectServerType> types = new IndexedList<String, NodejsProjectServerType>();
	/**
	 * Keyed by the saved launch configuration rather than a working copy, because addServer and
	 * findServer normalize through getOriginal. Every access synchronizes on this object.
	 */
	private IndexedList<ILaunchConfiguration, NodejsProjectServer> servers = new IndexedList<ILaunchConfiguration, NodejsProjectServer>();

	/**
	 * Holds only projects whose adapter reports at least one supported server type, and is guarded
	 * by its own monitor.
	 */
	private HashMap<IProject, INodejsProject> projects = new HashMap<IProject, INodejsProject>();
	
	private List<INodejsProjectServerListener> listeners = new ArrayList<INodejsProjectServerListener>();

	private ILaunchManager launchManager;
	
	/**
	 * The distinct union of the paths declared by all server types, resolved against each project
	 * delta by resourceChanged. It stays null until loadExtPoint runs.
	 */
	private IPath[] monitoredResources;
	
	/**
	 * Set only on the thread inside saveAndRegister while it saves, so a launchConfigurationAdded
	 * callback on that same thread skips the save, which saveAndRegister registers and announces
	 * itself.
	 */
	private ThreadLocal<Boolean> ignoreAddition = new ThreadLocal<Boolean>();

	private NodejsProjectServersManagerImpl() {
		this.launchManager = DebugPlugin.getDefault().getLaunchManager();
	}

	/**
	 * loadExtPoint must come first, because monitoredResources is null until it runs and the
	 * length check below would throw. Duplicate adds are harmless because launchConfigurationAdded
	 * ignores keys that are already indexed.
	 */
	private void init() {
		loadExtPoint();
		DebugPlugin.getDefault().getLaunchManager().addLaunchConfigurationListener(this);
		// With no declared paths, no resource listener is added, so the project list keeps what
		// loadProjects found at startup.
		if (monitoredResources.length > 0) {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
					IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.POST_BUILD);
		}
		loadServers();
		loadProjects();
	}

	private void loadProjects() {
		IProject[] workspaceProjects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		synchronized (projects) {
			for (IProject p : workspaceProjects) {
				INodejsProject np = NodejsProjectManager.adapt(p);
				// only add projects that are supported
				if (np != null && np.supportedServerTypes().length > 0) {
					projects.put(p, np);
				}
			}
		}
	}
	
	/**
	 * Re-adapts the project on every call, so listeners get PROJECT_LIST_CHANGED whenever it is
	 * still supported, even if nothing changed, or when it has just dropped out. A project that
	 * was never listed and is still unsupported produces no event.
	 */
	private void refreshProject(IProject project) {
		INodejsProject np;
		boolean removed = false;
		synchronized (projects) {
			// only add projects that are supported
			np = NodejsProjectManager.adapt(project);
			if (np != null && np.supportedServerTypes().length > 0) {
				projects.put(project, np);
			} else {
				removed = projects.remove(project) != null;
				np = null;
			}
		}
		if (np != null || removed) {
			notifyListeners(ServerEventType.PROJECT_LIST_CHANGED, null);
		}
	}
	
	/**
	 * Both exception kinds skip the element, but only CoreException is logged, and an
	 * InitException is dropped silently. Elements with any other name are ignored.
	 */
	private void loadExtPoint() {
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint(
				"com.privavik.eclipse.modernweb.common.core", //$NON-NLS-1$
				EXT_NODEJS_PROJECT_SERVERS);

		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		
		HashSet<String> monitoredResourcesSet = new HashSet<>();
		
		for (IConfigurationElement element : elements) {
			if (element.getName().equals(EL_SERVER_TYPE)) {
				try {
					NodejsProjectServerType type = new NodejsProjectServerType(element);
					types.addItemWithKey(type.getLaunchConfigurationType(), type);
					monitoredResourcesSet.addAll(Arrays.asList(type.getMonitoredResources()));
				} catch (InitException e) {
				} catch (CoreException e) {
					ModernWebCorePlugin.getDefault().log(e);
				}
			}
		}
		
		// The array order follows HashSet iteration, not declaration order; only membership
		// matters to resourceChanged.
		monitoredResources = new IPath[monitoredResourcesSet.size()];
		int i = 0;
		for (String res : monitoredResourcesSet) {
			monitoredResources[i++] = new Path(res);
		}
	}

	/**
	 * Callers hold the servers lock. The config is normalized to its original first so the key
	 * matches later findServer lookups, and create returns null for configs it does not handle.
	 * Any exception is logged and also gives null.
	 */
	private NodejsProjectServer addServer(ILaunchConfiguration launchConfig) {
		try {
			launchConfig = getOriginal(launchConfig);
			NodejsProjectServer server = NodejsProjectServer.create(launchConfig);
			if (server == null) {
				return null;
			}
			servers.addItemWithKey(server.getLaunchConfiguration(), server);
			return server;
		} catch (Exception e) {
			ModernWebCorePlugin.getDefault().log(e);
			return null;
		}
	}

	private void loadServers() {
		synchronized (servers) {
			try {
				// addServer catches its own failures, so one broken configuration does not stop
				// the others from loading. Only a failure to list the configurations ends the
				// loop.
				for (ILaunchConfiguration launchConfig : launchManager.getLaunchConfigurations()) {
					addServer(launchConfig);
				}
			} catch (CoreException e) {
				ModernWebCorePlugin.getDefault().log(e);
			}
		}
	}
	
	public void resourceChanged(IResourceChangeEvent event) {

		IResourceDelta delta = event.getDelta();
		try {
			if (delta != null) {
				// The visitor descends from the workspace root into projects and returns false
				// there, so resources inside a project are never visited; each declared path is
				// instead looked up inside the project delta.
				delta.accept(new IResourceDeltaVisitor() {
					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {
						IResource res = delta.getResource();
						switch (res.getType()) {
						case IResource.ROOT:
							return true;
						case IResource.PROJECT:
							// For example, if some type declares `a/b.json` and project P's delta
							// contains a change to P/a/b.json, P is refreshed once and the loop
							// stops at that first match. Because both POST_CHANGE and POST_BUILD
							// are subscribed, one edit can refresh P twice.
							for (IPath path : monitoredResources) {
								if (delta.findMember(path) != null) {
									// a change for the project, refresh it
									refreshProject((IProject)res);
									break;
								}
							}
							return false;
						default:
							return false;
						}
					}
				});
			}
		} catch (CoreException ex) {
			ModernWebCorePlugin.getDefault().log(ex);
		}
	}

	/**
	 * Acts only on a working copy with no parent, meaning a configuration that has never been
	 * saved; anything else is left untouched. If doSave throws, the flag is still cleared, the
	 * server is not indexed, and no ADDED event fires.
	 */
	protected void saveAndRegister(NodejsProjectServer server) throws CoreException {
		if (server.getLaunchConfiguration().isWorkingCopy() &&
				((ILaunchConfigurationWorkingCopy) server.getLaunchConfiguration()).getParent() == null ) {
			ignoreAddition.set(Boolean.TRUE);
			try {
				// The server is switched to the saved configuration so that it is keyed by the
				// same object later launch manager events will carry.
				server.configuration = ((ILaunchConfigurationWorkingCopy)server.getLaunchConfiguration()).doSave();
				synchronized (servers) {
					servers.addItemWithKey(server.configuration, server);
				}
			} finally {
				ignoreAddition.remove();
			}
			notifyListeners(ServerEventType.ADDED, server);
		}	
	}

	@Override
	public void launchConfigurationAdded(ILaunchConfiguration configuration) {
		if (ignoreAddition.get() == Boolean.TRUE) {
			return;
		}
		// If the configuration is already indexed, this does nothing. A rename whose old key is
		// known re-keys the existing server object and reports CONFIG_CHANGED. When getMovedFrom
		// is set but no server was indexed under it, a new server is created, yet CONFIG_CHANGED
		// is still the event sent, because oldConfig is non-null.
		ILaunchConfiguration oldConfig = null;
		NodejsProjectServer server = null;
		synchronized (servers) {
			if (servers.getItemByKey(configuration) == null) {
				oldConfig = launchManager.getMovedFrom(configuration);
				if (oldConfig != null) {
					server = servers.getItemByKey(oldConfig);
					if (server != null) {
						server.launchConfigMoved(configuration);
						servers.removeItemByKey(oldConfig);
						// Re-added under whatever launchConfigMoved left the server reporting, so
						// the index key and the server's own configuration agree.
						servers.addItemWithKey(server.getLaunchConfiguration(), server);
					} else {
						server = addServer(configuration);
					}
				} else {
					server = addServer(configuration);
				}
			}
		}
		if (server != null) {
			if (oldConfig == null)
				notifyListeners(ServerEventType.ADDED, server);
			else {
				notifyListeners(ServerEventType.CONFIG_CHANGED, server);
			}
		}
	}

	@Override
	public void launchConfigurationChanged(ILaunchConfiguration configuration) {
		// The lookup uses the given configuration without normalizing it, so only events for an
		// indexed, saved configuration are forwarded.
		NodejsProjectServer server;
		synchronized (servers) {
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
			if (server != null) {
				// remove only if it is not a "moved from"
				if (launchManager.getMovedTo(configuration) == null) {
					servers.removeItem(server);
				} else {
					server = null;
				}
			}
		}
		if (server != null)
			notifyListeners(ServerEventType.REMOVED, server);
	}

	/**
	 * Filters by type.equals, so a null type throws. The list is copied under the lock so callers
	 * can iterate it without holding that lock.
	 */
	private List<NodejsProjectServer> internalGetServers(INodejsProjectServerType type) {
		synchronized (servers) {
			List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
			for (NodejsProjectServer server : servers.getItemList()) {
				if (type.equals(server.getServerType())) {
					result.add(server);
				}
			}
			return result;
		}
	}
	
	public NodejsProjectServer[] getServers(INodejsProjectServerType type) {
		List<NodejsProjectServer> result = internalGetServers(type);
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	public NodejsProjectServer[] getServers(INodejsProjectServerType type, boolean javaEEdeployment) {
		List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
		for (NodejsProjectServer server : internalGetServers(type)) {
			if (server.isJavaEEDeployment() == javaEEdeployment) {
				result.add(server);
			}
		}
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	/**
	 * Normalizing lets a working copy resolve to the server indexed under its saved configuration.
	 */
	public NodejsProjectServer findServer(ILaunchConfiguration launchConfig) {
		synchronized (servers) {
			return servers.getItemByKey(getOriginal(launchConfig));
		}
	}

	public INodejsProjectServer findServer(ILaunch launch) {
		synchronized (servers) {
			return servers.getItemByKey(getOriginal(launch.getLaunchConfiguration()));
		}
	}
	
	public NodejsProjectServerType[] getServerTypes() {
		return types.getItemList().toArray(new NodejsProjectServerType[types.getItemList().size()]);
	}

	public NodejsProjectServerType findServerType(String launchConfigType) {
		return types.getItemByKey(launchConfigType);
	}

	/**
	 * A configuration without a type gives null, and any exception while reading the type is
	 * logged and also gives null.
	 */
	public NodejsProjectServerType findServerType(ILaunchConfiguration launchConfig) {
		try {
			if (launchConfig.getType() == null)
				return null;
			return types.getItemByKey(launchConfig.getType().getIdentifier());
		} catch (Exception e) {
			ModernWebCorePlugin.getDefault().log(e);
		}
		return null;
	}

	public NodejsProjectServer getDefaultProjectServer(IProject project, INodejsProjectServerType type, boolean javaEEdeployment) {
		return null;
	}
	
	/**
	 * A server whose project cannot be read is logged and left out, so one bad configuration does
	 * not hide the rest.
	 */
	private List<NodejsProjectServer> internalGetProjectServers(IProject project,
			INodejsProjectServerType type) {
		List<NodejsProjectServer> result = new ArrayList<NodejsProjectServer>();
		for (NodejsProjectServer server : internalGetServers(type)) {
			try {
				if (server.getProject().equals(project)) {
					result.add(server);
				}
			} catch (CoreException ex) {
				ModernWebCorePlugin.getDefault().log(ex);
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
		List<NodejsProjectServer> result = internalGetProjectServers(project, type);
		return result.toArray(new NodejsProjectServer[result.size()]);
	}

	public INodejsProject[] getNodejsProjects(INodejsProjectServerType type) {
		List<INodejsProject> result = new ArrayList<INodejsProject>();
		synchronized (projects) {
			for (INodejsProject project : projects.values()) {
				// The break makes sure each project is added at most once, even if it lists the
				// type several times.
				for (INodejsProjectServerType supportedType: project.supportedServerTypes()) {
					if (type.equals(supportedType)) {
						result.add(project);
						break;
					}
				}
			}
			return result.toArray(new INodejsProject[result.size()]);
		}
	}
	
	/**
	 * Listeners are called from a snapshot, so a listener may add or remove listeners during the
	 * callback, and no lock is held while it runs. An exception from one listener is logged and
	 * the rest are still called; `server` is null for PROJECT_LIST_CHANGED.
	 */
	void notifyListeners(ServerEventType type, INodejsProjectServer server) {
		INodejsProjectServerListener[] snapshot;
		synchronized (listeners) {
			snapshot = listeners.toArray(new INodejsProjectServerListener[listeners.size()]);
		}
		for (INodejsProjectServerListener listener : snapshot) {
			try {
				switch (type) {
					case ADDED : listener.serverAdded(server);
							break;
					case REMOVED : listener.serverRemoved(server);
							break;
					case CONFIG_CHANGED : listener.serverConfigurationChanged(server);
							break;
					case STATE_CHANGED : listener.serverStateChanged(server);
							break;
					case PROJECT_LIST_CHANGED : listener.nodejsProjectListChanged();
							break;
				}
			} catch (Exception ex) {
				ModernWebCorePlugin.getDefault().log(ex);
			}
		}
	}

	enum ServerEventType {
		ADDED, REMOVED, CONFIG_CHANGED, STATE_CHANGED, PROJECT_LIST_CHANGED
	}
	
	/**
	 * Adding a listener that is already registered has no effect, so each one is called at most
	 * once per event.
	 */
	public void addServerListener(INodejsProjectServerListener listener) {
		synchronized (listeners) {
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

	/**
	 * The browser name only labels the job. It comes from the delegate named by the parent
	 * configuration, or by the server's configuration when no parent is given, and any failure
	 * leaves the "Chrome" label in place.
	 */
	public void openBrowser(INodejsProjectServer server, String mode, ILaunchConfiguration parent) {
		String browserName = "Chrome"; //$NON-NLS-1$
		try {
			String delegateId = (parent == null ? server.getLaunchConfiguration() : parent).getAttribute(
					"jsAppBrowserLaunchingDelegateId", //$NON-NLS-1$
					"com.privavik.eclipse.javascript.debug.chrome.webAppBrowser"); //$NON-NLS-1$
			browserName = JSAppsLaunchingManager.getInstance().getJSWebAppBrowserLaunchingDelegate(delegateId).getName();
		} catch (Exception ex) {
		}
		Job job = new Job(MessageFormat.format("Launching {0} Angular application in a {1} browser...", //$NON-NLS-1$
				server.getShortName(), browserName)) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Creates a working copy that is never saved (null container), named from the
					// capitalized mode and the server's short name, then copies every attribute of
					// the parent or server configuration before the overrides below.
					ILaunchConfigurationWorkingCopy lcwc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("com.privavik.eclipse.javascript.debug.core.jsWebAppLaunchConfigurationType").newInstance(null, MessageFormat.format("{0} {1} Angular application", StringUtils.capitalize(mode), server.getShortName())); //$NON-NLS-1$
					if (parent != null) { 
						lcwc.setAttributes(parent.getAttributes());
					} else {
						lcwc.setAttributes(server.getLaunchConfiguration().getAttributes());
					}
					// These values override whatever was copied. The browser delegate is only
					// defaulted when the copied attributes lack one.
					lcwc.setAttribute("InitialURL", server.getServerURL().toString()); //$NON-NLS-1$
					lcwc.setAttribute("IsMapped", false); //$NON-NLS-1$
					lcwc.setAttribute("jsAppTypeLaunchingDelegateId", "com.privavik.eclipse.javascript.core.generic." + "webAppType"); //$NON-NLS-1$ //$NON-NLS-2$
					if (!lcwc.hasAttribute("jsAppBrowserLaunchingDelegateId")) { //$NON-NLS-1$
						lcwc.setAttribute("jsAppBrowserLaunchingDelegateId", "com.privavik.eclipse.javascript.debug.chrome.webAppBrowser"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					// Only "debug" goes through the configuration's own launch. Every other mode
					// drives the fixed browser delegate directly, whatever browser delegate
					// attribute was set.
					if (mode.equals("debug")) { //$NON-NLS-1$
						lcwc.launch("debug", monitor); //$NON-NLS-1$
					} else {
						// The launch and its console process are built by hand. The returned VM is
						// disposed and the process terminated as soon as the delegate returns, so
						// nothing from this launch is kept.
						ILaunch launch = new Launch(lcwc, "run", new JSSourceLocator()); //$NON-NLS-1$
						IJSWebAppBrowserLaunchingDelegate browserDelegate = JSAppsLaunchingManager.getInstance().getJSWebAppBrowserLaunchingDelegate("com.privavik.eclipse.javascript.debug.chrome.webAppBrowser"); //$NON-NLS-1$
						VirtualConsoleProcess browserProcess = new VirtualConsoleProcess(launch, LaunchingUtils.computeProcessName(browserDelegate.getProcessName()));
						browserProcess.setAttribute(IProcess.ATTR_PROCESS_TYPE, "javascript"); //$NON-NLS-1$	
						IVirtualMachine vm = browserDelegate.launch(lcwc, launch, browserProcess, server.getServerURL().toString(), SubMonitor.convert(monitor));
						vm.dispose();
						browserProcess.terminate();
					}
				} catch (CoreException ex) {
					ModernWebCorePlugin.getDefault().log(ex);
					return ex.getStatus();
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();		
	}	
	
	
	/**
	 * A working copy maps to the configuration it was made from. A never-saved working copy has no
	 * original, so it maps to null.
	 */
	private ILaunchConfiguration getOriginal(ILaunchConfiguration launchConfig) {
		if (launchConfig != null && launchConfig.isWorkingCopy()) {
			// if the config is a working copy use its original one
			return ((ILaunchConfigurationWorkingCopy)launchConfig).getOriginal();
		}
		return launchConfig;
	}

}
