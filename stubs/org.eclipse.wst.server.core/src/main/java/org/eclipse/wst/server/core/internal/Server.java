// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
// A plain server: it keeps its state, mode, ports and attributes and hands its behaviour to callers.
package org.eclipse.wst.server.core.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerListener;
import org.eclipse.wst.server.core.IServerType;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerEvent;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;

public class Server implements IServer {
	private final String id;
	private final String name;
	private final IServerType serverType;
	private final Map<String, Object> attributes = new HashMap<String, Object>();
	private ServerPort[] ports = new ServerPort[0];
	private IRuntime runtime;
	private ServerBehaviourDelegate behaviour;
	private int state = STATE_STOPPED;
	private String mode;
	private boolean restartNeeded;
	private final List<IModule> modules = new CopyOnWriteArrayList<IModule>();
	/** Seconds a start may take. */
	private static final int START_TIMEOUT = 45;
	private final List<IServerListener> listeners = new CopyOnWriteArrayList<IServerListener>();
	/** The event kind of a state change: server change (0x10) with state change (0x1). */
	private static final int STATE_CHANGE_KIND = 0x0010 | 0x0001;

	public Server(String id, String name, IServerType serverType) {
		this.id = id;
		this.name = name;
		this.serverType = serverType;
	}

	/** Gives the server its behaviour, which is initialized for it. */
	public void setBehaviour(ServerBehaviourDelegate behaviour, IProgressMonitor monitor) {
		this.behaviour = behaviour;
		behaviour.initialize(this, monitor);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public IServerType getServerType() {
		return serverType;
	}

	public IRuntime getRuntime() {
		return runtime;
	}

	public void setRuntime(IRuntime runtime) {
		this.runtime = runtime;
	}

	public int getServerState() {
		return state;
	}

	public void setServerState(int state) {
		if (this.state == state)
			return;
		this.state = state;
		ServerEvent event = new ServerEvent(STATE_CHANGE_KIND, this, null, 0);
		for (IServerListener listener : listeners)
			listener.serverChanged(event);
	}

	/** This plain server runs on this machine. */
	public String getHost() {
		return "localhost"; //$NON-NLS-1$
	}

	public void addServerListener(IServerListener listener) {
		listeners.add(listener);
	}

	public void removeServerListener(IServerListener listener) {
		listeners.removeIf(each -> each.equals(listener));
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public boolean getServerRestartState() {
		return restartNeeded;
	}

	public void setServerRestartState(boolean restartNeeded) {
		this.restartNeeded = restartNeeded;
	}

	public IModule[] getModules() {
		return modules.toArray(new IModule[0]);
	}

	public int getStartTimeout() {
		return START_TIMEOUT;
	}

	/** This plain server starts at once in the given mode. */
	public void start(String launchMode, IOperationListener listener) {
		setMode(launchMode);
		setServerRestartState(false);
		setServerState(STATE_STARTED);
		if (listener != null)
			listener.done(Status.OK_STATUS);
	}

	/** This plain server stops at once. */
	public void stop(boolean force) {
		setServerState(STATE_STOPPED);
	}

	public void restart(String launchMode, IOperationListener listener) {
		setServerState(STATE_STOPPED);
		start(launchMode, listener);
	}

	private final Map<IModule, Integer> moduleStates = new HashMap<IModule, Integer>();
	private final Map<IModule, Integer> modulePublishStates = new HashMap<IModule, Integer>();
	private IStatus serverStatus;

	public void setModuleState(IModule[] module, int state) {
		if (module != null && module.length > 0)
			moduleStates.put(module[module.length - 1], state);
	}

	public void setModulePublishState(IModule[] module, int state) {
		if (module != null && module.length > 0)
			modulePublishStates.put(module[module.length - 1], state);
	}

	public void setServerStatus(IStatus status) {
		serverStatus = status;
	}

	/** The problem recorded for the server, or null. */
	public IStatus getServerStatus() {
		return serverStatus;
	}

	/**
	 * The state recorded for the module; otherwise a deployed module runs while the server runs and
	 * a module not deployed is unknown.
	 */
	public int getModuleState(IModule[] module) {
		Integer recorded = module.length == 0 ? null : moduleStates.get(module[module.length - 1]);
		if (recorded != null)
			return recorded;
		if (module.length == 0 || !modules.contains(module[module.length - 1]))
			return STATE_UNKNOWN;
		return state == STATE_STARTED ? STATE_STARTED : STATE_STOPPED;
	}

	public boolean getModuleRestartState(IModule[] module) {
		return false;
	}

	public IStatus canRestartModule(IModule[] module, IProgressMonitor monitor) {
		if (state != STATE_STARTED || getModuleState(module) == STATE_UNKNOWN)
			return new Status(IStatus.ERROR, "org.eclipse.wst.server.core", "The module is not deployed to a started server"); //$NON-NLS-1$ //$NON-NLS-2$
		return Status.OK_STATUS;
	}

	public void startModule(IModule[] module, IOperationListener listener) {
		if (listener != null)
			listener.done(canRestartModule(module, null));
	}

	public void restartModule(IModule[] module, IOperationListener listener) {
		startModule(module, listener);
	}

	/** This plain server deploys nothing. */
	public IRootDeployment[] getDeployments() {
		return new IRootDeployment[0];
	}

	/** The deployments as the server's publishing sees them: none, as it deploys nothing. */
	public java.util.List<org.eclipse.wst.server.core.model.IPublishedModuleDeployment> getPublishedDeployments() {
		return new ArrayList<org.eclipse.wst.server.core.model.IPublishedModuleDeployment>();
	}

	/** Whether a publish or other server job is running: this plain server runs none. */
	public boolean hasRunningJob() {
		return false;
	}

	/** The publish state recorded for the module; unknown when none is. */
	public int getModulePublishState(IModule[] module) {
		Integer recorded = module.length == 0 ? null : modulePublishStates.get(module[module.length - 1]);
		return recorded != null ? recorded : PUBLISH_STATE_UNKNOWN;
	}

	public ServerPort[] getServerPorts(IProgressMonitor monitor) {
		return ports;
	}

	public void setServerPorts(ServerPort[] ports) {
		this.ports = ports;
	}

	/** The launch whose configuration names this server, or null. */
	public ILaunch getLaunch() {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			try {
				if (config != null && id.equals(config.getAttribute("server-id", (String) null)) //-NLS-1$
						&& !launch.isTerminated())
					return launch;
			} catch (CoreException e) {
				// not a server launch
			}
		}
		return null;
	}

	public Object loadAdapter(Class<?> adapter, IProgressMonitor monitor) {
		if (adapter.isInstance(delegate))
			return delegate;
		return adapter.isInstance(behaviour) ? behaviour : null;
	}

	private org.eclipse.wst.server.core.model.ServerDelegate delegate;

	/** Gives the server its type's delegate, which is initialized for it. */
	public void setDelegate(org.eclipse.wst.server.core.model.ServerDelegate delegate, IProgressMonitor monitor) {
		this.delegate = delegate;
		delegate.initialize(this, monitor);
	}

	public String getAttribute(String attrName, String defaultValue) {
		Object value = attributes.get(attrName);
		return value instanceof String ? (String) value : defaultValue;
	}

	public int getAttribute(String attrName, int defaultValue) {
		Object value = attributes.get(attrName);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	/** Sets a String, int or boolean attribute (null removes it). */
	public void setAttribute(String attrName, Object value) {
		if (value == null)
			attributes.remove(attrName);
		else
			attributes.put(attrName, value);
	}

	public boolean getAttribute(String attrName, boolean defaultValue) {
		Object value = attributes.get(attrName);
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	public IServerWorkingCopy createWorkingCopy() {
		final Map<String, Object> changes = new HashMap<String, Object>();
		final List<IModule> added = new ArrayList<IModule>();
		final List<IModule> removed = new ArrayList<IModule>();
		return new IServerWorkingCopy() {
			public void modifyModules(IModule[] add, IModule[] remove, IProgressMonitor monitor) {
				added.addAll(Arrays.asList(add));
				removed.addAll(Arrays.asList(remove));
			}

			public void setAttribute(String attrName, boolean value) {
				changes.put(attrName, value);
			}

			public String getId() {
				return id;
			}

			public IServerType getServerType() {
				return serverType;
			}

			public IServer getOriginal() {
				return Server.this;
			}
			public IRootDeployment createDeployment(IModule module) throws CoreException {
				throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.wst.server.core", //$NON-NLS-1$
						"This server core stand-in deploys nothing")); //$NON-NLS-1$
			}
			public void modifyDeployments(IRootDeployment[] add, IRootDeployment[] remove, IProgressMonitor monitor)
					throws CoreException {
				if (add != null && add.length > 0)
					createDeployment(add[0].getModule());
			}
			public IServer save(boolean force, IProgressMonitor monitor) {
				attributes.putAll(changes);
				modules.removeAll(removed);
				for (IModule module : added) {
					if (!modules.contains(module))
						modules.add(module);
				}
				return Server.this;
			}
		};
	}
}
