/*
 * Tracks the lifecycle of an Angular CLI dev server as a small state machine driven by user
 * actions and detected events. start, stop and restart run as background tasks through runTask,
 * while launch-side code reports back through processStarted, setServerProcess, setSession and
 * stateChange. processStarted records the launched IProcess and registers a debug listener, and
 * that listener clears the process and reports STOP_DETECTED when it terminates. Every state
 * change passes through stateChange under stateLock, so a state check and the following set happen
 * as one step.
 */
package com.privavik.eclipse.modernweb.angular2.core.server;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.BuildState;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerDelegate;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;

import java.net.URL;
import java.text.MessageFormat;

import javax.websocket.Session;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;

/**
 * Server delegate for Angular CLI projects.
 */
public class AngularCLIProjectServerDelegate extends
		NodejsProjectServerDelegate {
	/**
	 * Appended to the project name when a launch configuration is generated; shortenName strips it
	 * again for display.
	 */
	public static final String LC_NAME_SUFFIX = " on Angular CLI Server";

	/**
	 * Registered in processStarted; it unregisters itself on the first matching TERMINATE event.
	 */
	private IDebugEventSetListener debugEventListener;

	/**
	 * The launched process, or null when none is running; the debug listener, processStarted and
	 * stop paths read and clear it.
	 */
	private IProcess process;

	private Object stateLock = new Object();

	/**
	 * Set from outside through setServerProcess and cleared on STOP_DETECTED.
	 */
	private ServerBridgesManager.ExtServerProcess serverProcess;

	private Session session;

	public AngularCLIProjectServerDelegate() {
		// Only a TERMINATE event whose source is the current process counts; it clears the
		// process, removes the listener, reports STOP_DETECTED and stops scanning.
		this.debugEventListener = new IDebugEventSetListener() {
			public void handleDebugEvents(final DebugEvent[] events) {
				if (events == null) {
					return;
				}
				final int size = events.length;
				for (int i = 0; i < size; i++) {
					if (process != null
							&& process.equals(events[i].getSource())
							&& events[i].getKind() == DebugEvent.TERMINATE) {
						// handle debug terminate event
						process = null;
						DebugPlugin.getDefault().removeDebugEventListener(
								debugEventListener);
						try {
							stateChange(StateTransition.STOP_DETECTED);
						} catch (CoreException e) {
							ModernWebCorePlugin.getDefault().log(e);
						}
						return;
					}
				}
			}
		};
	}

	@Override
	protected ILaunchConfigurationWorkingCopy createNewLaunchConfig(
			final INodejsProject project) throws CoreException {
		ILaunchConfigurationWorkingCopy lcw;
		ILaunchConfigurationType launchConfigurationType;

		launchConfigurationType = DebugPlugin
				.getDefault()
				.getLaunchManager()
				.getLaunchConfigurationType(
						getServer().getServerType()
								.getLaunchConfigurationType());
		// The launch manager adjusts the name so it does not clash with existing configurations.
		String name = DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(project.getName() + LC_NAME_SUFFIX);

		// A null container stores the configuration locally in workspace metadata.
		lcw = launchConfigurationType.newInstance(null, name);
		// validate later reads this mapping back as getMappedResources()[0].
		lcw.setMappedResources(new IResource[] { project.getProject() });
		return lcw;
	}

	@Override
	public void stop() {
		final ServerState state = getServer().getServerState();

		// Copied to a local because the debug listener can null the field at any time.
		final IProcess process = this.process;
		// While the server is still starting with no server process yet, the launched process is
		// terminated directly and no USER_STOP is issued; the listener then reports STOP_DETECTED.
		if (state == ServerState.STARTING && serverProcess == null
				&& process != null && process.canTerminate()) {
			try {
				process.terminate();
			} catch (DebugException e) {
				Angular2CorePlugin.getDefault().log(e);
			}
			return;
		}

		// use background task to execute no matter what
		runTask(new IServerTask() {

			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				if (getServer().getServerState() == ServerState.STOPPED)
					return;

				// Moves to STOPPING, or throws if the server is already stopping.
				stateChange(StateTransition.USER_STOP);
				// do actual stop
				IProcess process = AngularCLIProjectServerDelegate.this.process;
				final ServerBridgesManager.ExtServerProcess serverProcess = AngularCLIProjectServerDelegate.this.serverProcess;
				if (process != null && process.canTerminate()) {
					// On Windows the server process is terminated first, and the field is then
					// read again because the listener may have cleared it meanwhile.
					if (PlatformUtil.isWindowsPlatform() && serverProcess != null) {
						serverProcess.terminate();
					}
					process = AngularCLIProjectServerDelegate.this.process;
					if (process != null) {
						process.terminate();
					}
				} else if (serverProcess != null) {
					serverProcess.terminate();
				}
				// process already stopped
				else {
					// There is nothing left to terminate, so the stopped state is reported
					// directly.
					stateChange(StateTransition.STOP_DETECTED);
				}
			}

			@Override
			public String getName() {
				return MessageFormat.format("Stopping {0} Server...",
						getServer().getName());
			}
		}, true);
	}

	@Override
	public void start(final String mode) {
		runTask(new IServerTask() {

			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				ILaunchConfigurationWorkingCopy lcwc = getServer()
						.getLaunchConfiguration().getWorkingCopy();
				// The override is set only on this working copy, which is launched without being
				// saved.
				lcwc.setAttribute("open-browser", false);

				lcwc.launch(mode, monitor);
			}

			@Override
			public String getName() {
				return MessageFormat.format("Starting {0} Server...",
						getServer().getName());
			}
		}, true);
	}

	@Override
	public void restart(final String mode) {
		runTask(new IServerTask() {

			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				// Runs the same stop sequence as stop and then launches the stored configuration;
				// USER_STOP throws if the server is already stopping or stopped, which ends the
				// task before the launch.
				stateChange(StateTransition.USER_STOP);
				// do actual stop
				IProcess process = AngularCLIProjectServerDelegate.this.process;
				final ServerBridgesManager.ExtServerProcess serverProcess = AngularCLIProjectServerDelegate.this.serverProcess;
				if (process != null && process.canTerminate()) {
					if (PlatformUtil.isWindowsPlatform()
							&& serverProcess != null) {
						serverProcess.terminate();
					}
					process = AngularCLIProjectServerDelegate.this.process;
					if (process != null) {
						process.terminate();
					}
				} else if (serverProcess != null) {
					serverProcess.terminate();
				}
				// process already stopped
				else {
					stateChange(StateTransition.STOP_DETECTED);
				}

				// start server

				ILaunchConfiguration lc = getServer().getLaunchConfiguration();
				lc.launch(mode, monitor);
			}

			@Override
			public String getName() {
				return MessageFormat.format("Restarting {0} Server...",
						getServer().getName());
			}
		}, true);
	}

	@Override
	public boolean canStart(String mode) {
		ServerState state = getServer().getServerState();
		return (state == ServerState.STOPPED || state == ServerState.UNKNOWN);
	}

	@Override
	public boolean canStop() {
		ServerState state = getServer().getServerState();
		// Stopping is allowed while started or starting, and while stopping only if a process is
		// still there to terminate.
		return ((state == ServerState.STOPPING && ((process != null && process
				.canTerminate()) || serverProcess != null))
				|| state == ServerState.STARTED || state == ServerState.STARTING);
	}

	@Override
	public boolean canRestart(String mode) {
		if (getServer().getServerState() == ServerState.STARTED)
			return true;

		return false;
	}

	@Override
	public URL getServerURL() {
		return AngularCLILaunchingUtils.getServerURL(getServer().getLaunchConfiguration());
	}

	void processStarted(final IProcess process, final String launchMode)
			throws CoreException {
		// The listener is added before the isTerminated check, so a termination that comes after
		// the check still reaches it; a process that has already died undoes the registration and
		// throws.
		this.process = process;
		DebugPlugin.getDefault().addDebugEventListener(debugEventListener);
		// if process died very quickly
		if (this.process.isTerminated()) {
			this.process = null;
			DebugPlugin.getDefault().removeDebugEventListener(debugEventListener);
			throw new PrivavikCoreException("Process failed to start.",
					Angular2CorePlugin.getDefault());
		}
		notifyListeners();
	}

	void setServerProcess(final ServerBridgesManager.ExtServerProcess serverProcess) {
		this.serverProcess = serverProcess;
	}

	void setSession(final Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}

	/**
	 * The override makes the method callable from classes in this package.
	 */
	@Override
	protected void setBuildState(BuildState buildState) {
		super.setBuildState(buildState);
	}

	@Override
	protected String shortenName(String launchConfigurationName) {
		final int ind;
		// Removes the suffix wherever it occurs, so "app on Angular CLI Server (1)" becomes "app
		// (1)"; a name without it is returned unchanged.
		if ((ind = launchConfigurationName.indexOf(LC_NAME_SUFFIX)) >= 0) {
			return launchConfigurationName.substring(0, ind)
					+ launchConfigurationName.substring(ind
							+ LC_NAME_SUFFIX.length());
		}
		return launchConfigurationName;
	}

	void stateChange(final StateTransition transistion) throws CoreException {
		synchronized (stateLock) {
			switch (transistion) {
			case STARTING_DETECTED:
				setServerState(ServerState.STARTING);
				break;
			case START_DETECTED:
				setServerState(ServerState.STARTED);
				break;
			case STOPPING_DETECTED:
				setServerState(ServerState.STOPPING);
				break;
			case STOP_DETECTED:
				// Terminates the process if it is still alive and drops the server process before
				// the state is set to STOPPED.
				if (process != null && process.canTerminate()) {
					process.terminate();
				}
				serverProcess = null;
				setServerState(ServerState.STOPPED);
				break;
			case USER_START:
				String msg = null;
				// A user start succeeds only from a state other than STARTING, STARTED or
				// STOPPING; otherwise it throws, for example with "Server is already started."
				switch (getServer().getServerState()) {
				case STARTING:
					msg = "already starting";
					break;
				case STARTED:
					msg = "already started";
					break;
				case STOPPING:
					msg = "stopping";
					break;
				default:
					setServerState(ServerState.STARTING);
				}
				if (msg != null) {
					throw new PrivavikCoreException(
							"Cannot start the server. Server is {0}.",
							Angular2CorePlugin.getDefault(), msg);
				}
				break;
			case USER_STOP:
				msg = null;
				// A user stop moves to STOPPING from any state except STOPPING and STOPPED, which
				// throw instead.
				switch (getServer().getServerState()) {
				case STOPPING:
					msg = "already stopping";
					break;
				case STOPPED:
					msg = "already stopped";
					break;
				default:
					setServerState(ServerState.STOPPING);
				}
				if (msg != null) {
					throw new PrivavikCoreException(
							"Cannot stop the server. Server is {0}.",
							Angular2CorePlugin.getDefault(), msg);
				}
				break;
			default:
			}
		}
	}

	/**
	 * The USER_ transitions are checked against the current state, while the DETECTED ones set
	 * their state without any check.
	 */
	enum StateTransition {
		USER_START, USER_STOP, STARTING_DETECTED, START_DETECTED, STOPPING_DETECTED, STOP_DETECTED,
	}
}
