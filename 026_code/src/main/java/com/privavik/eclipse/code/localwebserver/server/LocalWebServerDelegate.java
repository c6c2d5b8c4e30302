/*
 * Drives the lifecycle of a local web server for a Node.js project through server tasks. start
 * validates and launches a working copy of the server's launch configuration, a running
 * ProjectContentWebServer is attached through registerServer, and stop and restart shut that
 * instance down and clear it. User-requested changes pass through stateChange, which checks and
 * updates the state under a lock. Port and URLs come from the running instance when started and
 * from the launch configuration otherwise.
 */
package com.privavik.eclipse.code.localwebserver.server;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServerDelegate;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.localwebserver.LocalWebServerCorePlugin;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;

import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class LocalWebServerDelegate extends NodejsProjectServerDelegate {

	/**
	 * Appended to the project name for new launch configuration names and removed again by
	 * shortenName.
	 */
	public static final String LC_NAME_SUFFIX = " on Local Web Server";

	/**
	 * Serializes the check-then-set sequences in stateChange so two requests cannot both pass the
	 * state check.
	 */
	private Object stateLock = new Object();

	/**
	 * The running instance set by registerServer; stop and restart stop it and reset it to null.
	 */
	private ProjectContentWebServer server = null;

	@Override
	protected ILaunchConfigurationWorkingCopy createNewLaunchConfig(
			INodejsProject project) throws CoreException {
		ILaunchConfigurationType launchConfigurationType = DebugPlugin
				.getDefault().getLaunchManager()
				.getLaunchConfigurationType(
						getServer().getServerType()
								.getLaunchConfigurationType());
		String name = DebugPlugin.getDefault().getLaunchManager()
				.generateLaunchConfigurationName(project.getName() + LC_NAME_SUFFIX);
		ILaunchConfigurationWorkingCopy lcw = launchConfigurationType
				.newInstance(null, name);
		lcw.setMappedResources(new IResource[] { project.getProject() });
		return lcw;
	}

	@Override
	public void stop() {
		runTask(new IServerTask() {

			@Override
			public void run(IProgressMonitor monitor) throws CoreException {
				// Returns before stateChange because USER_STOP throws when the server is already
				// stopped.
				if (getServer().getServerState() == ServerState.STOPPED) {
					return;
				}
				// Moves the state to STOPPING; if the server is already stopping this throws and
				// the task ends before the instance is touched.
				stateChange(StateTransition.USER_STOP);

				if (server != null) {
					server.stop();
					server = null;
				}

				setServerState(ServerState.STOPPED);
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

				try {
					LocalWebServerLaunchingUtils.validate(lcwc, mode);
				} catch (PrivavikCoreException e) {
					// show warning dialog
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							MessageDialog.open(MessageDialog.WARNING, Display.getDefault().getActiveShell(),"Unable to Start Server", e.getMessage(), MessageDialog.NONE);
						}
					});
					return;
				}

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
				// There is no early return here, so for a server that is already stopped or
				// stopping stateChange throws and nothing is launched.
				stateChange(StateTransition.USER_STOP);

				if (server != null) {
					server.stop();
					server = null;
				}

				setServerState(ServerState.STOPPED);

				// wait for server to really stop
				int count = 0;
				while (count < 3) {
					try {
						count++;
						if (!canStart(mode)) {
							Thread.sleep(1000);
						}
					} catch (InterruptedException ignore) {
					}
				}

				// The stored configuration is launched directly, without the validation and
				// open-browser setting that start applies to its working copy.
				getServer().getLaunchConfiguration().launch(mode, monitor);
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
		// UNKNOWN is treated as startable, so a server in an undetermined state can still be
		// started.
		if (state == ServerState.STOPPED || state == ServerState.UNKNOWN) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canStop() {
		ServerState state = getServer().getServerState();
		if (state == ServerState.STOPPING || state == ServerState.STARTED
				|| state == ServerState.STARTING) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canRestart(String mode) {
		if (getServer().getServerState() == ServerState.STARTED) {
			return true;
		}
		return false;
	}

	@Override
	public String getServerURL() {
		return LocalWebServerLaunchingUtils.getServerURL(getServer().getPort());
	}

	@Override
	public boolean isRecommendedForPreview() {
		return false;
	}

	@Override
	public String getUrlFor(IFile file) {
		IPath projectRelativePath = file.getProjectRelativePath();
		String pathToFile = projectRelativePath.toString();
		try {
			String basePath = getServer().getLaunchConfiguration()
					.getAttribute("content-path", "/");
			// A content-path other than the root is stripped from the front of the
			// project-relative path. For example, with content-path web, web/css/a.css becomes
			// css/a.css, while a file outside web, or an attribute that cannot be read, keeps its
			// full path.
			if (!"/".equals(basePath)) {
				if (pathToFile.startsWith(basePath + "/")) {
					pathToFile = pathToFile.substring(basePath.length() + 1);
				}
			}
		} catch (CoreException e) {
		}
		// The path is appended to the server URL with no separator added.
		return MessageFormat.format("{0}{1}", LocalWebServerLaunchingUtils
				.getServerURL(getServer().getPort()), pathToFile);
	}

	@Override
	protected void setBuildState(BuildState state) {
		super.setBuildState(state);
	}

	@Override
	protected String shortenName(String name) {
		int ind;
		// Removes the first occurrence of the suffix wherever it appears, so shop on Local Web
		// Server (1) becomes shop (1).
		if ((ind = name.indexOf(LC_NAME_SUFFIX)) >= 0) {
			return name.substring(0, ind)
					+ name.substring(ind + LC_NAME_SUFFIX.length());
		}
		return name;
	}

	enum StateTransition {
		USER_START, USER_STOP, STARTING_DETECTED, START_DETECTED, STOPPING_DETECTED, STOP_DETECTED
	}

	/**
	 * For user requests, a conflicting current state throws a PrivavikCoreException naming it:
	 * USER_START moves any state other than STARTING, STARTED and STOPPING to STARTING, and
	 * USER_STOP moves any state other than STOPPING and STOPPED to STOPPING. Detected transitions
	 * set the matching state without a check.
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
					setServerState(ServerState.STARTING);
				}
				if (msg != null) {
					throw new PrivavikCoreException(
							"Cannot start the server. Server is {0}.",
							LocalWebServerCorePlugin.getDefault(),
							new String[] { msg });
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
				}
				if (msg != null) {
					throw new PrivavikCoreException(
							"Cannot stop the server. Server is {0}.",
							LocalWebServerCorePlugin.getDefault(),
							new String[] { msg });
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
				setServerState(ServerState.STOPPED);
				break;
			}
		}
	}

	@Override
	public String getPort() {
		// While started, the live instance's port is used; if that lookup fails, the ng-port
		// attribute is read, with 8008 when it is unset or cannot be read.
		if (getServer().getServerState() == ServerState.STARTED) {
			try {
				return String.valueOf(server.getPort());
			} catch (LocalServerCoreException e) {
			}
		}
		try {
			return getServer().getLaunchConfiguration().getAttribute("ng-port",
					"8008");
		} catch (Exception e) {
			return "8008";
		}
	}

	public void registerServer(ProjectContentWebServer webServer) {
		this.server = webServer;
		// Attaching an instance always marks the server STARTED, whatever its previous state.
		setServerState(ServerState.STARTED);
	}

}
