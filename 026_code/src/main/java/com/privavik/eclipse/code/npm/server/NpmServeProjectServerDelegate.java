/*
 * Runs an npm dev server as an IDE server. Start, stop and restart run as server tasks that first
 * pass a StateTransition through stateChange and then launch the configuration or terminate the
 * process. processStarted hands in the launched process and registers a debug event listener, so
 * the process ending drives the state to STOPPED. hostDetected and portDetected fill in the base
 * URL. triggerStartupDetector then polls that URL until it answers 200 and marks the server
 * STARTED, so host and port must be known before it is called.
 */
package com.privavik.eclipse.code.npm.server;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.websocket.Session;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;

public class NpmServeProjectServerDelegate extends NodejsProjectServerDelegate {

	/**
	 * Set by processStarted and cleared when its TERMINATE event arrives or it is found already
	 * dead; null means no process is tracked.
	 */
	private IProcess process;
	private IDebugEventSetListener debugEventListener;
	/**
	 * Serializes stateChange so the check of the current state and the state update of two
	 * transitions cannot interleave.
	 */
	private Object stateLock = new Object();
	private Session session;
	private String host = "";
	private String port = "";

	public NpmServeProjectServerDelegate() {
		debugEventListener = new IDebugEventSetListener() {
			public void handleDebugEvents(DebugEvent[] events) {
				if (events == null) {
					return;
				}
				for (int i = 0, size = events.length; i < size; i++) {
					// Events from any source other than the tracked process are ignored.
					if (process == null
							|| !process.equals(events[i].getSource())) {
						continue;
					}

					// On the tracked process's end, drop it, unregister this listener and record
					// STOP_DETECTED; break because nothing further concerns this process.
					if (events[i].getKind() == DebugEvent.TERMINATE) {
						process = null;
						DebugPlugin
								.getDefault()
								.removeDebugEventListener(debugEventListener);
						try {
							stateChange(StateTransition.STOP_DETECTED);
						} catch (CoreException ce) {
							LocalWebServerCorePlugin.getDefault().log(ce);
						}
						break;
					}
				}
			}
		};
	}

	@Override
	public boolean canStart(String launchMode) {
		ServerState state = getServer().getServerState();
		// Starting is allowed only from STOPPED or UNKNOWN; restart polls this to learn when the
		// old process is gone.
		if (state != ServerState.STOPPED && state != ServerState.UNKNOWN) {
			return false;
		}
		return true;
	}

	@Override
	public boolean canStop() {
		ServerState state = getServer().getServerState();
		// && binds tighter than ||, so the process check applies only to STOPPING: STARTED and
		// STARTING can always be stopped, STOPPING only while a terminable process remains.
		if (state == ServerState.STOPPING && process != null
				&& process.canTerminate() || state == ServerState.STARTED
				|| state == ServerState.STARTING) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canRestart(String launchMode) {
		if (getServer().getServerState() == ServerState.STARTED)
			return true;
		return false;
	}

	@Override
	public String getPort() {
		return port;
	}

	@Override
	public String getUrlFor(IFile file) {
		// Every file maps to the server root.
		return getBaseUrl();
	}

	@Override
	public String getServerURL() {
		return getBaseUrl();
	}

	@Override
	public boolean isRecommendedForPreview() {
		return true;
	}

	@Override
	public void start(final String mode) {
		// If USER_START throws because the server is starting, started or stopping, launch is
		// never reached, so no second process is started.
		runTask(new IServerTask() {
			public void run(IProgressMonitor monitor) throws CoreException {
				stateChange(StateTransition.USER_START);
				getServer().getLaunchConfiguration().launch(mode, monitor);
			}

			public String getName() {
				return MessageFormat.format("Starting {0} Server...",
						getServer().getName());
			}
		}, true);
	}

	@Override
	public void stop() {
		// Reads the field once, so the check and terminate use the same reference even if the
		// listener clears the field meanwhile.
		IProcess process = this.process;
		// While starting with a live process, it is killed directly; the listener's STOP_DETECTED
		// then sets STOPPED without passing through USER_STOP.
		if (getServer().getServerState() == ServerState.STARTING
				&& process != null && process.canTerminate()) {
			try {
				process.terminate();
			} catch (DebugException e1) {
				LocalWebServerCorePlugin.getDefault().log(e1);
			}
		} else {
			runTask(new IServerTask() {
				public void run(IProgressMonitor monitor) throws CoreException {
					// Returning here avoids USER_STOP throwing "already stopped".
					if (getServer().getServerState() == ServerState.STOPPED) {
						return;
					}

					stateChange(StateTransition.USER_STOP);

					IProcess process = NpmServeProjectServerDelegate.this.process;
					if (process != null && process.canTerminate()) {
						process = NpmServeProjectServerDelegate.this.process;
						if (process != null) {
							process.terminate();
						}
					} else {
						stateChange(StateTransition.STOP_DETECTED); // guard in
																	// case
																	// termination
																	// event is
																	// not fired
					}
				}

				public String getName() {
					return MessageFormat.format("Stopping {0} Server...",
							getServer().getName());
				}
			}, true);
		}
	}

	@Override
	public void restart(final String mode) {
		runTask(new IServerTask() {
			public void run(IProgressMonitor monitor) throws CoreException {
				// canRestart allows only STARTED, so USER_STOP moves the state to STOPPING here.
				stateChange(StateTransition.USER_STOP);

				IProcess process = NpmServeProjectServerDelegate.this.process;
				if (process != null && process.canTerminate()) {
					process = NpmServeProjectServerDelegate.this.process;
					if (process != null) {
						process.terminate();
					}
				} else {
					stateChange(StateTransition.STOP_DETECTED); // guard in case
																// termination
																// event is not
																// fired
				}

				// Waits for the listener to reach STOPPED. The loop always runs 10 passes and
				// sleeps 1 s only while canStart is false, so it waits at most about 10 s.
				// Interrupts are swallowed and still use up a pass.
				int count = 0;
				while (count < 10) {
					try {
						count++;
						if (!canStart(mode))
							Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
				}

				// A timeout is only logged; USER_START below still runs and throws if the state is
				// still STOPPING.
				if (!canStart(mode)) {
					LocalWebServerCorePlugin.getDefault().log(
							MessageFormat.format(
									"Could not restart {0} server in 10s time.",
									getServer().getName()), IStatus.ERROR);
				}

				stateChange(StateTransition.USER_START);
				getServer().getLaunchConfiguration().launch(mode, monitor);
			}

			public String getName() {
				return MessageFormat.format("Restarting {0} Server...",
						getServer().getName());
			}
		}, true);
	}

	public Session getSession() {
		return session;
	}

	@Override
	protected ILaunchConfigurationWorkingCopy createNewLaunchConfig(
			INodejsProject project) throws CoreException {
		// The launch configuration type id comes from the server's type.
		ILaunchConfigurationType launchConfigurationType = DebugPlugin
				.getDefault()
				.getLaunchManager()
				.getLaunchConfigurationType(
						getServer().getServerType()
								.getLaunchConfigurationType());

		return new NpmServeProjectLaunchConfigBuilder().build(project, launchConfigurationType);
	}

	protected void setBuildState(BuildState buildState) {
		super.setBuildState(buildState);
	}

	@Override
	protected String shortenName(String name) {
		int ind;
		// Removes the first occurrence of the suffix: "app on NPM Serve (1)" becomes "app (1)",
		// and a name without the suffix is returned as is.
		if ((ind = name.indexOf(NpmServeProjectLaunchConfigBuilder.LC_NAME_SUFFIX)) >= 0) {
			return name.substring(0, ind)
					+ name.substring(ind + NpmServeProjectLaunchConfigBuilder.LC_NAME_SUFFIX
							.length());
		}
		return name;
	}

	protected String getBaseUrl() {
		String hostForBrowser = host;
		if ("0.0.0.0".equals(hostForBrowser)) {
			hostForBrowser = "127.0.0.1";
		}
		return MessageFormat.format("http://{0}:{1}/", hostForBrowser, port);
	}

	void processStarted(IProcess process, String launchMode)
			throws CoreException {
		this.process = process;
		// The listener is registered before the isTerminated check, so an exit after this point
		// still produces STOP_DETECTED and an exit before it is caught below.
		DebugPlugin.getDefault().addDebugEventListener(debugEventListener);
		if (this.process.isTerminated()) {
			this.process = null;
			// The registration is undone so a dead process leaves no listener behind.
			DebugPlugin.getDefault().removeDebugEventListener(debugEventListener);
			throw new PrivavikCoreException(
					"Process failed to start.", LocalWebServerCorePlugin
							.getDefault(), new String[0]);
		}		
		notifyListeners();		
	}

	void hostDetected(String host) {
		this.host = host;
	}

	void portDetected(String port) {
		this.port = port;
	}

	void setSession(Session session) {
		this.session = session;
	}

	/**
	 * USER_START and USER_STOP throw, with the reason, when the current state makes the request
	 * pointless; the *_DETECTED transitions set their state unconditionally. USER_STOP while
	 * STARTING, for example, sets STOPPING.
	 */
	void stateChange(StateTransition transistion) throws CoreException {
		synchronized (stateLock) {
			switch (transistion) {
			case USER_START: {
				String msg = null;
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
					// STOPPED, UNKNOWN and any other state not listed above lead to STARTING.
					setServerState(ServerState.STARTING);
					break;
				}

				if (msg != null) {
					throw new PrivavikCoreException(
							"Cannot start the server. Server is {0}.", LocalWebServerCorePlugin
									.getDefault(), new String[] { msg });
				}
				break;
			}
			case USER_STOP: {
				String msg = null;
				switch (getServer().getServerState()) {
				case STOPPING:
					msg = "already stopping";
					break;
				case STOPPED:
					msg = "already stopped";
					break;
				default:
					setServerState(ServerState.STOPPING);
					break;
				}

				if (msg != null) {
					throw new PrivavikCoreException(
							"Cannot stop the server. Server is {0}.", LocalWebServerCorePlugin
									.getDefault(), new String[] { msg });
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
				// Ends a process that is still running when STOP_DETECTED is raised as a guard,
				// before STOPPED is recorded.
				if (process != null && process.canTerminate()) {
					process.terminate();
				}
				setServerState(ServerState.STOPPED);
				break;
			}
		}
	}

	void triggerStartupDetector() {
		// The URL is fixed from the current host and port; the first poll comes after 1 s, and a
		// system job is not shown in the progress UI.
		Job detector = new ServerStartupDetector(getBaseUrl());
		detector.setSystem(true);
		detector.schedule(1000);
	}

	/**
	 * Polls the URL, rescheduling itself every 500 ms until a GET returns 200 or the state leaves
	 * STARTING. It sets the state without taking stateLock.
	 */
	private class ServerStartupDetector extends Job {
		private URL url;

		public ServerStartupDetector(String baseUrl) {
			super("");
			try {
				this.url = new URL(baseUrl);
			} catch (MalformedURLException e) {
				// A malformed URL leaves url null, so run ends at once with an error status.
				LocalWebServerCorePlugin.getDefault().log(e);
			}
		}

		protected IStatus run(IProgressMonitor monitor) {
			if (url == null) {
				return new Status(IStatus.ERROR,
						"com.privavik.eclipse.code.localwebserver",
						"Invalid URL for server, see error log for more details.");
			}

			// Polling stops once the server is no longer STARTING, such as after a stop or a
			// detected start.
			if (getServer().getServerState() != ServerState.STARTING) {
				return Status.OK_STATUS;
			}

			// Any code other than 200, or a failed connection whose exception is swallowed, counts
			// as not ready yet and leads to another poll.
			int code = 404;
			try {
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				c.setRequestMethod("GET");
				c.setConnectTimeout(5000);
				c.connect();
				code = c.getResponseCode();
				if (code == 200) {
					try {
						setServerState(ServerState.STARTED);
					} catch (Exception e) {
						CodeCore.getDefault().log(e);
					}
					return Status.OK_STATUS;
				}
			} catch (Exception e) {
			}
			this.schedule(500);
			return Status.OK_STATUS;
		}
	}

	/**
	 * USER_* are requests from the user and *_DETECTED are states observed from outside;
	 * stateChange maps each one to a server state.
	 */
	enum StateTransition {
		USER_START, USER_STOP, STARTING_DETECTED, START_DETECTED, STOPPING_DETECTED, STOP_DETECTED
	}

}
