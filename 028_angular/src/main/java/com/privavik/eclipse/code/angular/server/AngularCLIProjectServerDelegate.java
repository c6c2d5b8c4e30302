/*
 * Drives the lifecycle of an Angular CLI development server. start, stop and restart run as server
 * tasks that either validate and launch the server's launch configuration or terminate what it
 * runs. Both the launched IProcess and an ExtServerProcess bridge handle are held here. A debug
 * event listener notices when the process terminates and feeds STOP_DETECTED into stateChange,
 * which applies every state update under stateLock. Setters accept the bridge handle, websocket
 * session, active port and launch ID. getPort prefers the active port while the server runs and
 * otherwise falls back to the launch configuration.
 */
package com.privavik.eclipse.code.angular.server;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;

import java.text.MessageFormat;

import javax.websocket.Session;

import org.eclipse.core.resources.IFile;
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class AngularCLIProjectServerDelegate extends NodejsProjectServerDelegate {

	/**
	 * Appended to the project name when a new launch configuration is named, and stripped again by
	 * shortenName.
	 */
	public static final String LC_NAME_SUFFIX = " on Angular CLI Server";

	/**
	 * USER_START and USER_STOP are checked against the current state and may throw. The DETECTED
	 * transitions set the state unconditionally.
	 */
	enum StateTransition {
		USER_START, USER_STOP, STARTING_DETECTED, START_DETECTED, STOPPING_DETECTED, STOP_DETECTED
	};

	/**
	 * Set in processStarted; cleared when its TERMINATE event arrives or when it has already
	 * exited at registration.
	 */
	private IProcess process;
	private IDebugEventSetListener debugEventListener;
	/**
	 * Set through setServerProcess and reset to null on STOP_DETECTED. While it is null, the
	 * server counts as not bound to the bridge.
	 */
	private ServerBridgesManager.ExtServerProcess serverProcess;
	/**
	 * Serializes stateChange, so transitions from task threads and from debug event callbacks do
	 * not interleave.
	 */
	private Object stateLock = new Object();
	private Session session;
	/**
	 * Used by getPort only while the server is STARTED or STARTING.
	 */
	private String activePort;
	private long launchID;

	public AngularCLIProjectServerDelegate() {
		debugEventListener = new IDebugEventSetListener() {
			public void handleDebugEvents(DebugEvent[] events) {
				if (events != null) {
					int size = events.length;
					for (int i = 0; i < size; i++) {
						// Only a TERMINATE event from the tracked process matters. The listener
						// removes itself so it reacts once per launch, and the loop stops at the
						// first match.
						if (AngularCLIProjectServerDelegate.this.process != null && AngularCLIProjectServerDelegate.this.process.equals(events[i].getSource()) && events[i].getKind() == DebugEvent.TERMINATE) {
							process = null;
							DebugPlugin.getDefault().removeDebugEventListener(debugEventListener);
							try {
								stateChange(StateTransition.STOP_DETECTED);
							} catch (CoreException e) {
								AngularCorePlugin.getDefault().log(e);
							}
							break;
						}
					}
				}
			}
		};
	}

	protected ILaunchConfigurationWorkingCopy createNewLaunchConfig(INodejsProject project) throws CoreException {
		ILaunchConfigurationType launchConfigurationType = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(getServer().getServerType().getLaunchConfigurationType());
		String name = DebugPlugin.getDefault().getLaunchManager().generateLaunchConfigurationName(project.getName() + LC_NAME_SUFFIX);
		// A null container stores the configuration locally. The launch manager has already made
		// the generated name unique.
		ILaunchConfigurationWorkingCopy lcw = launchConfigurationType.newInstance(null, name);
		lcw.setMappedResources(new IResource[] { project.getProject() });
		return lcw;
	}

	public void stop() {
		// fast stop - when started but not yet bound to the server
		IProcess process = this.process;
		// Fast path while STARTING with a launched but unbound process: terminating the process
		// suffices, and its TERMINATE event then drives STOP_DETECTED without queuing a task.
		if (getServer().getServerState() == ServerState.STARTING && serverProcess == null && process != null && process.canTerminate()) {
			try {
				process.terminate();
			} catch (DebugException e) {
				AngularCorePlugin.getDefault().log(e);
			}
			return;
		}
		runTask(new IServerTask() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// Stopping an already stopped server is a no-op. Otherwise USER_STOP moves the
				// state to STOPPING, and throws if it is already STOPPING.
				if (getServer().getServerState() == ServerState.STOPPED) {
					return;
				}
				stateChange(StateTransition.USER_STOP);

				IProcess process = AngularCLIProjectServerDelegate.this.process;
				final ServerBridgesManager.ExtServerProcess serverProcess = AngularCLIProjectServerDelegate.this.serverProcess;
				if (process != null && process.canTerminate()) {
					// On Windows the bridge is asked to stop the server before the launched
					// process itself is terminated.
					if (PlatformUtil.isWindowsPlatform()) {
						if (serverProcess != null) {
							// ask the server bridge to stop the server
							serverProcess.terminate();
						}
					}

					// Re-read because the TERMINATE listener may have cleared the field after the
					// bridge stopped the server.
					process = AngularCLIProjectServerDelegate.this.process;
					if (process != null) {
						// stop the launched process
						process.terminate();
						if (serverProcess != null) {
							// stop the bridge as well
							serverProcess.terminate();
						}
					}
				} else {
					// Without a terminable process, a bound bridge is asked to stop. Otherwise
					// nothing is left to wait for, so the server is marked STOPPED directly.
					if (serverProcess != null) {
						// ask the server bridge to stop the server
						serverProcess.terminate();
					} else {
						// do not wait for the bridge
						stateChange(StateTransition.STOP_DETECTED);
					}
				}
			}

			public String getName() {
				return MessageFormat.format("Stopping {0} Server...", getServer().getName());
			}
		}, true);
	}

	public void start(final String mode) {
		runTask(new IServerTask() {

			public void run(IProgressMonitor monitor) throws CoreException {
				// The attribute set below changes only this working copy for this launch; it is
				// not saved.
				ILaunchConfigurationWorkingCopy lcwc = getServer().getLaunchConfiguration().getWorkingCopy();
				try {
					AngularCLILaunchingUtils.validate(lcwc, mode);
				} catch (PrivavikCoreException e) {
					// Validation messages appear in a warning dialog on the UI thread, and the
					// start is abandoned. asyncExec keeps the task thread from waiting on the
					// dialog.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.open(MessageDialog.WARNING, Display.getDefault().getActiveShell(), "Unable to Start Server", e.getMessage(), SWT.NONE);
						}
					});

					return;
				}
				lcwc.setAttribute("open-browser", false);
				lcwc.launch(mode, monitor);
			}

			public String getName() {
				return MessageFormat.format("Starting {0} Server...", getServer().getName());
			}

		}, true);
	}

	public void restart(final String mode) {
		runTask(new IServerTask() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// Unlike stop, there is no early return for STOPPED. USER_STOP therefore throws,
				// and the restart aborts, when the server is already stopping or stopped.
				stateChange(StateTransition.USER_STOP);

				IProcess process = AngularCLIProjectServerDelegate.this.process;
				final ServerBridgesManager.ExtServerProcess serverProcess = AngularCLIProjectServerDelegate.this.serverProcess;
				if (process != null && process.canTerminate()) {
					if (PlatformUtil.isWindowsPlatform()) {
						if (serverProcess != null) {
							// ask the server bridge to stop the server
							serverProcess.terminate();
						}
					}
					process = AngularCLIProjectServerDelegate.this.process;
					if (process != null) {
						// stop the launched process
						process.terminate();
					}
				} else {
					if (serverProcess != null) {
						// ask the server bridge to stop the server
						serverProcess.terminate();
					} else {
						// do not wait for the bridge
						stateChange(StateTransition.STOP_DETECTED);
					}
				}
				// wait for server stop
				int count = 0;
				// Polls canStart once a second for up to ten iterations, about 10 s. Once the
				// server is startable, the remaining iterations pass without sleeping. Interrupts
				// are ignored and only use up an iteration.
				while (count < 10) {
					try {
						count++;
						if (!canStart(mode)) {
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						// ignore and continue
					}
				}
				// The launch below proceeds even if the server never reached a startable state;
				// only a log entry records it.
				if (!canStart(mode)) {
					AngularCorePlugin.getDefault().log(MessageFormat.format("Could not restart {0} server in 10s time.", getServer().getName()), 4);
				}

				// start server
				ILaunchConfigurationWorkingCopy lcwc = getServer().getLaunchConfiguration().getWorkingCopy();
				lcwc.setAttribute("open-browser", false);
				lcwc.launch(mode, monitor);
			}

			public String getName() {
				return MessageFormat.format("Restarting {0} Server...", getServer().getName());
			}
		}, true);
	}

	public boolean canStart(String mode) {
		ServerState state = getServer().getServerState();
		// UNKNOWN counts as startable, matching how USER_START treats it.
		return state == ServerState.STOPPED || state == ServerState.UNKNOWN;
	}

	public boolean canStop() {
		ServerState state = getServer().getServerState();
		// when the server is being stopped and we still have some option to stop
		// the server then return true
		// also return true when we know the server is running or starting
		return state == ServerState.STOPPING && (process != null && process.canTerminate() || serverProcess != null) || state == ServerState.STARTED || state == ServerState.STARTING;
	}

	/**
	 * Restart is offered only from STARTED.
	 */
	public boolean canRestart(String mode) {
		return getServer().getServerState() == ServerState.STARTED;
	}

	public String getServerURL() {
		return MessageFormat.format("http://localhost:{0}/", getPort());
	}

	void processStarted(IProcess process, String launchMode) throws CoreException {
		this.process = process;
		DebugPlugin.getDefault().addDebugEventListener(debugEventListener);
		// The listener is registered before this check, so a termination right after the check is
		// not missed. A process that has already exited is cleared and reported as a start
		// failure.
		if (this.process.isTerminated()) {
			// process quit immediately...
			this.process = null;
			DebugPlugin.getDefault().removeDebugEventListener(debugEventListener);
			throw new PrivavikCoreException("Process failed to start.", AngularCorePlugin.getDefault());
		}
		// the ServerBridge will inform us when the server is up and running
		notifyListeners();
	}

	void setServerProcess(ServerBridgesManager.ExtServerProcess serverProcess) {
		this.serverProcess = serverProcess;
	}

	void setSession(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return this.session;
	}

	@Override
	protected void setBuildState(BuildState state) {
		super.setBuildState(state);
	}

	protected String shortenName(String name) {
		int ind;
		// Removes the first occurrence of the suffix wherever it sits, e.g. "shop on Angular CLI
		// Server (1)" becomes "shop (1)".
		if ((ind = name.indexOf(LC_NAME_SUFFIX)) >= 0) {
			return name.substring(0, ind) + name.substring(ind + LC_NAME_SUFFIX.length());
		}
		return name;
	}

	void stateChange(StateTransition transistion) throws CoreException {
		synchronized (stateLock) {
			switch (transistion) {
				case USER_START: {
					String msg = null;
					// The do/while(false) runs once. The inner breaks leave only the switch, so
					// msg alone decides whether to throw.
					do {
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
							case STOPPED:
							case UNKNOWN:
								// Only STOPPED and UNKNOWN allow a start. The other states set msg
								// and cause the exception below.
								setServerState(ServerState.STARTING);
								break;
						}
					} while (false);
					if (msg != null) {
						throw new PrivavikCoreException("Cannot start the server. Server is {0}.", AngularCorePlugin.getDefault(), msg);
					}
					break;
				}
				case USER_STOP: {
					String msg = null;
					do {
						switch (getServer().getServerState()) {
							case STOPPING:
								msg = "already stopping";
								break;
							case STOPPED:
								msg = "already stopped";
								break;
							case STARTING:
							case STARTED:
							case UNKNOWN:
								// STARTING, STARTED and UNKNOWN can be stopped. STOPPING and
								// STOPPED lead to the exception below.
								setServerState(ServerState.STOPPING);
								break;
						}
					} while (false);
					if (msg != null) {
						throw new PrivavikCoreException("Cannot stop the server. Server is {0}.", AngularCorePlugin.getDefault(), msg);
					}
					break;
				}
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
					// Acts as the final cleanup whichever side noticed the stop: it terminates a
					// still-running process and drops the bridge handle before marking the server
					// STOPPED.
					if (process != null && process.canTerminate()) {
						process.terminate();
					}
					serverProcess = null;
					setServerState(ServerState.STOPPED);
					break;
			}
		}
	}

	@Override
	public String getPort() {
		ILaunchConfiguration launchCfg = null;
		try {
			// If the configuration cannot be read, launchCfg stays null and getAttribute below
			// throws, so the method returns "4200".
			launchCfg = getServer().getLaunchConfiguration();
		} catch (Exception e) {
			// just continue, if its not defined, the default port (4200) will be used to lookup
		}
		// The active port wins only while STARTED or STARTING. After a stop, the configured port
		// applies again even though activePort may still be set.
		if (activePort != null && (getServer().getServerState() == ServerState.STARTED || getServer().getServerState() == ServerState.STARTING)) {
			return activePort;
		}
		try {
			return launchCfg.getAttribute("ng-port", "4200");
		} catch (Exception e) {
			return "4200";
		}
	}

	public String getUrlFor(IFile file) {
		try {
			// The port is parsed so that a non-numeric value such as "abc" yields null instead of
			// a malformed URL. The file is not used, so every file maps to the server root.
			int port = Integer.parseInt(getPort());
			return "http://localhost:" + port + "/";
		} catch (Exception e) {
			// port is not a number
			return null;
		}
	}

	public boolean isRecommendedForPreview() {
		return true;
	}

	public void setActivePort(String serverPort) {
		this.activePort = serverPort;
	}

	public void setActiveLaunchID(long launchID) {
		this.launchID = launchID;
	}

	public long getActiveLaunchID() {
		return launchID;
	}
}
