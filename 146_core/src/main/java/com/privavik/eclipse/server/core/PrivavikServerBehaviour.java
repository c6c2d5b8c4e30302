/*
 * Runs a server's start and stop through Eclipse debug launches. initialize builds a startup and a
 * shutdown launch config, and setupLaunchConfiguration copies the chosen one into a launch working
 * copy, merging it with the user's own edits. The boolean attribute
 * "IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN" on a launch configuration decides, in
 * every method that reads it, whether a launch counts as a stop or a start. A shared
 * ServerProcessListener watches the started processes and moves the server state to STOPPED, or
 * back to STARTED, as they end.
 */
package com.privavik.eclipse.server.core;

import com.privavik.eclipse.core.JavaVMUtility;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.server.core.internal.EnvVarsMerger;
import com.privavik.eclipse.server.core.internal.ProgramArgumentMerger;
import com.privavik.eclipse.server.core.internal.VMArgumentMerger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.ServerPort;
import org.eclipse.wst.server.core.internal.ServerType;
import org.eclipse.wst.server.core.model.ServerBehaviourDelegate;
import org.eclipse.wst.server.core.util.SocketUtil;

/**
 * The "restriction" warnings come from using the internal ServerType class in internalStop.
 */
@SuppressWarnings("restriction")
public abstract class PrivavikServerBehaviour extends
		ServerBehaviourDelegate implements IPrivavikServerLaunchConfigProvider {

	/**
	 * This single listener tracks both the server process and the shutdown process. It adds itself
	 * to DebugPlugin whenever a process is set and removes itself once neither process is tracked.
	 */
	private transient ServerProcessListener processListener = new ServerProcessListener();
	/**
	 * Set by launchAboutToRun for startup launches only, and stopped and cleared by
	 * startupLaunchFinished. It stays null if createPingThread threw.
	 */
	private transient IPingThread ping = null;

	/**
	 * Both configs are built once in initialize, so getServerLaunchConfig returns null before
	 * initialize has run.
	 */
	protected IPrivavikServerLaunchConfig startConfig;
	protected IPrivavikServerLaunchConfig stopConfig;

	@Override
	protected void initialize(IProgressMonitor monitor) {
		super.initialize(monitor);
		startConfig = createServerLaunchConfig(false);
		stopConfig = createServerLaunchConfig(true);
	}

	/**
	 * The factory is called once with false for the startup settings and once with true for the
	 * shutdown settings.
	 */
	protected abstract IPrivavikServerLaunchConfig createServerLaunchConfig(
			boolean isShutdown);

	/**
	 * Returns a snapshot of the launch configuration for the server.
	 * 
	 * @param stopProcess
	 *            whether to obtain the startup or shutdown settings
	 * 
	 * @return {@link IPrivavikServerLaunchConfig} a snapshot of the server
	 */
	@Override
	public final IPrivavikServerLaunchConfig getServerLaunchConfig(
			boolean stopProcess) {
		return stopProcess ? stopConfig : startConfig;
	}

	/**
	 * Returns the server launch configuration matching the given launch
	 * configuration, choosing the startup or shutdown settings according to
	 * its shutdown attribute.
	 * 
	 * @param launchConfig
	 *            the launch configuration to inspect
	 * 
	 * @return {@link IPrivavikServerLaunchConfig} a snapshot of the server
	 */
	@Override
	public final IPrivavikServerLaunchConfig getServerLaunchConfig(
			ILaunchConfiguration launchConfig) {
		try {
			// If the attribute is missing, the default false selects the startup config. If the
			// attribute can't be read, the error is logged and null is returned.
			return getServerLaunchConfig(launchConfig.getAttribute(
					"IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN", false)); //$NON-NLS-1$
		} catch (CoreException e) {
			ServerCorePlugin.getDefault().log(e);
			return null;
		}
	}

	protected IPath getTempDirectory() {
		return super.getTempDirectory(false);
	}

	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Example: "class com.acme.MyBehaviour[server1]", since Class.toString prefixes the name
		// with "class ".
		return getClass().toString() + "[" + getServer().getId() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Returns the {@link IPrivavikServer} adaptation of the receiver
	 * 
	 * @return {@link IPrivavikServer} the privavik server wrapper
	 */
	public IPrivavikServer getPrivavikServer() {
		return (IPrivavikServer) getServer().loadAdapter(IPrivavikServer.class,
				null);
	}

	/**
	 * Validates that the setup is valid, throwing a {@link CoreException} if it
	 * isn't.
	 * 
	 * @throws CoreException
	 *             if the server is not correctly setup
	 */
	protected void validateSetup() throws CoreException {
		// A null result means there is nothing to report. Only a most severe status of ERROR or
		// above (ERROR or CANCEL) blocks the launch, so warnings and infos let it proceed.
		IStatus[] result = getPrivavikServer().validate();
		if (result != null
				&& Util.findMostSevere(result).getSeverity() >= IStatus.ERROR)
			throw new CoreException(new MultiStatus("com.privavik.eclipse.server.core", //$NON-NLS-1$
					0, result, "Error in server connector configuration", null)); //$NON-NLS-1$
	}

	/** {@inheritDoc} */
	@Override
	public IStatus canRestart(String mode) {
		// Restart is allowed in exactly the cases where a fresh start is.
		return canStart(mode);
	}

	/** {@inheritDoc} */
	@Override
	public void stop(boolean force) {

		// A forced stop skips the state checks and the shutdown launch, and kills the launch
		// directly.
		if (force) {
			terminate();
			return;
		}

		// Returning here keeps repeated stop requests from launching a second shutdown process.
		int state = getServer().getServerState();
		if (state == IServer.STATE_STOPPED || state == IServer.STATE_STOPPING)
			return;

		// if we were starting, terminate
		if (state == IServer.STATE_STARTING) {
			// A server still starting is killed instead of being sent a shutdown launch.
			terminate();
			return;
		}

		// launch the shutdown process, terminating if that fails
		try {
			internalStop();
		} catch (CoreException e) {
			ServerCorePlugin.getDefault().log(
					"Error stopping {0} server process", e, //$NON-NLS-1$
					new String[] { getServer().getName() });
			// If the shutdown launch can't be created or run, the code falls back to killing the
			// server's launch.
			terminate();
		}
	}

	protected IPingThread createPingThread() {
		// By default the server is marked STARTED at once and the ping does nothing.
		// launchAboutToRun calls this right after setting STARTING, so the STARTING state is only
		// brief unless a subclass overrides this to wait.
		setServerState(IServer.STATE_STARTED);
		return new IPingThread() {
			@Override
			public void stop() {
				//
			}
		};
	}

	/**
	 * Ensures that the server configuration is correct and its ports are
	 * valid and free.
	 * 
	 * @param launch
	 *            the launch
	 * @param mode
	 *            the mode
	 * @param monitor
	 *            the monitor
	 * @throws CoreException
	 *             if validation fails
	 */
	protected void setupLaunch(ILaunch launch, String mode,
			IProgressMonitor monitor) throws CoreException {
		// Shutdown launches skip validation and the port checks. They run while the server holds
		// its ports, so the in-use test below would reject them.
		if (launch.getLaunchConfiguration().getAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN", //$NON-NLS-1$
				false))
			return;
		validateSetup();

		List<ServerPort> usedPorts = new ArrayList<ServerPort>();
		ServerPort[] sp = getServer().getServerPorts(null);
		if (sp != null) {
			for (ServerPort s : sp) {
				// A negative port fails at once, before the remaining ports are checked.
				if (s.getPort() < 0) {
					throw new CoreException(
							ServerCorePlugin
									.createErrorStatus("The server cannot be started because one or more of the ports are invalid. Open the server editor and correct the invalid ports.")); //$NON-NLS-1$
				}
				// Ports in use are collected rather than thrown one at a time, so a single error
				// can name all of them.
				if (SocketUtil.isPortInUse(s.getPort(), 5))
					usedPorts.add(s);
			}
		}
		if (usedPorts.size() == 1) {
			ServerPort port = usedPorts.get(0);
			throw new CoreException(
					ServerCorePlugin
							.createErrorStatus(
									"Port {0} required by {1} is already in use. The server may already be running in another process, or a system process may be using the port. To start this server you will need to stop the other process or change the port number(s).", //$NON-NLS-1$
									port.getPort(), getServer().getName()));
		} else if (usedPorts.size() > 1) {
			// Example: used ports 8080 and 8443 give portStr "8080, 8443".
			String portStr = ""; //$NON-NLS-1$
			boolean first = true;
			for (ServerPort s : usedPorts) {
				if (!first)
					portStr += ", "; //$NON-NLS-1$
				first = false;
				portStr += Integer.toString(s.getPort());
			}
			throw new CoreException(
					ServerCorePlugin
							.createErrorStatus(
									"Several ports ({0}) required by {1} are already in use. The server may already be running in another process, or a system process may be using the port. To start this server you will need to stop the other process or change the port number(s).", //$NON-NLS-1$
									portStr, getServer().getName()));
		}
	}

	/**
	 * Returns the mode that should be used to run the VM; by default the given
	 * mode.
	 */
	protected String getModeForVMRunner(String mode) {
		return mode;
	}

	/** {@inheritDoc} */
	public void launchAboutToRun(ILaunch launch, String mode,
			IProgressMonitor monitor) throws CoreException {
		// A shutdown launch only moves the server to STOPPING. A startup launch clears the restart
		// flag, sets STARTING and the mode, and then creates the ping thread, which by default
		// sets STARTED.
		if (launch.getLaunchConfiguration().getAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN", //$NON-NLS-1$
				false)) {
			setServerState(IServer.STATE_STOPPING);
		} else {
			setServerRestartState(false);

			setServerState(IServer.STATE_STARTING);
			setMode(mode);
			try {
				ping = createPingThread();
			} catch (Exception e) {
				// The failure is logged without its exception and not rethrown, so the launch
				// continues with ping left null.
				ServerCorePlugin.getDefault().log(
						"Can't ping for {0} startup.", //$NON-NLS-1$
						new String[] { getServer().getName() });
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setupLaunchConfiguration(
			ILaunchConfigurationWorkingCopy workingCopy,
			IProgressMonitor monitor) throws CoreException {
		super.setupLaunchConfiguration(workingCopy, monitor);
		// The config is chosen from the working copy's shutdown attribute, so internalStop must
		// set that attribute before calling this method.
		IPrivavikServerLaunchConfig launchConfig = getServerLaunchConfig(workingCopy);

		// setup console / console manager
		CustomConsoleDelegation.setupLaunchConfiguration(getServer(),
				workingCopy);

		// setup program args
		String savedProgArgs = workingCopy.getAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_PROG_ARGS", //$NON-NLS-1$
				(String) null);
		String curProgArgs = workingCopy.getAttribute(
				IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
				(String) null);
		String newProgArgs = JavaVMUtility
				.stringArrayToString(launchConfig.getLaunchProgramArguments());
		// This is a three-way merge. The saved value holds the defaults written last time, the
		// current value holds what the user now has, and the new value holds freshly computed
		// defaults. With no baseline, or with no user edits (current equals saved), the new
		// defaults overwrite. With edits and changed defaults, the values are merged. With edits
		// and unchanged defaults, the user's value is kept as it is.
		if (savedProgArgs == null || curProgArgs == null
				|| savedProgArgs.equals(curProgArgs)) {
			workingCopy.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
					newProgArgs);
		} else if (!savedProgArgs.equals(newProgArgs)) {
			workingCopy.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_PROGRAM_ARGUMENTS,
					new ProgramArgumentMerger(savedProgArgs, curProgArgs,
							newProgArgs).merge());
		}
		// The new defaults are always recorded as the baseline, so the next call can detect user
		// edits against them.
		workingCopy.setAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_PROG_ARGS", //$NON-NLS-1$
				newProgArgs);

		// setup VM args
		String savedVMArgs = workingCopy.getAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_VM_ARGS", //$NON-NLS-1$
				(String) null);
		String curVMArgs = workingCopy.getAttribute(
				IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
				(String) null);
		String newVMArgs = JavaVMUtility
				.stringArrayToString(launchConfig.getLaunchVMArguments());
		// This follows the same three-way rule as the program arguments above.
		if (savedVMArgs == null || curVMArgs == null
				|| savedVMArgs.equals(curVMArgs)) {
			workingCopy.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
					newVMArgs);
		} else if (!savedVMArgs.equals(newVMArgs)) {
			workingCopy.setAttribute(
					IJavaLaunchConfigurationConstants.ATTR_VM_ARGUMENTS,
					new VMArgumentMerger(savedVMArgs, curVMArgs, newVMArgs)
							.merge());
		}
		workingCopy.setAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_VM_ARGS", //$NON-NLS-1$
				newVMArgs);

		// setup default vm version
		IVMInstall vmInstall = launchConfig.getLaunchVMInstall();
		// When no VM install is given, any JRE container path already on the working copy is left
		// unchanged.
		if (vmInstall != null) {
			workingCopy
					.setAttribute(
							IJavaLaunchConfigurationConstants.ATTR_JRE_CONTAINER_PATH,
							JavaRuntime.newJREContainerPath(vmInstall)
									.toPortableString());
		}

		// setup classpath provider
		String classPathProviderId = "com.privavik.server.classpathProvider"; //$NON-NLS-1$
		workingCopy.setAttribute(
				IJavaLaunchConfigurationConstants.ATTR_CLASSPATH_PROVIDER,
				classPathProviderId);

		// setup environment tab values
		Map<String, String> savedEnvVars = workingCopy.getAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_ENV_VARS", //$NON-NLS-1$
				(Map<String, String>) null);
		Map<String, String> curEnvVars = workingCopy.getAttribute(
				ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>) null);
		Map<String, String> newEnvVars = launchConfig.getEnvironmentVars();
		// The merge runs whenever a baseline or new defaults exist, so EnvVarsMerger may receive
		// null for any one of its three maps.
		if (savedEnvVars == null && newEnvVars == null) {
			// nothing can be done
		} else {
			EnvVarsMerger envVarsMerger = new EnvVarsMerger(
					savedEnvVars, curEnvVars, newEnvVars);
			workingCopy.setAttribute(
					ILaunchManager.ATTR_ENVIRONMENT_VARIABLES,
					envVarsMerger.merge());
		}
		// The baseline may be stored as null when the config supplies no environment variables.
		workingCopy.setAttribute(
				"IPrivavikServerLaunchConfigProvider.ATTR_DEFAULT_ENV_VARS", //$NON-NLS-1$
				newEnvVars);
		// The append flag is set only the first time, so a later choice on the Environment tab
		// survives. Append is the inverse of replace.
		if (!workingCopy.hasAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES))
			workingCopy.setAttribute(
					ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES,
					!launchConfig.shouldReplaceSystemEnvVars());
	}

	protected ILaunch internalStop() throws CoreException {
		// This builds a fresh, unsaved launch config of the server's type named after "Stopping
		// <server name>". The launch manager makes that name unique. The config is tagged with the
		// server id and the shutdown flag, and setupLaunchConfiguration fills it from stopConfig
		// before it is launched in run mode.
		ILaunchConfigurationType launchConfigType = ((ServerType) getServer()
				.getServerType()).getLaunchConfigurationType();
		ILaunchManager launchManager = DebugPlugin.getDefault()
				.getLaunchManager();
		String launchName = launchManager
				.generateLaunchConfigurationName(MessageFormat.format(
						"Stopping {0}", getServer().getName())); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = launchConfigType.newInstance(null,
				launchName);
		wc.setAttribute("server-id", getServer().getId()); //$NON-NLS-1$
		wc.setAttribute("IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN", true); //$NON-NLS-1$
		setupLaunchConfiguration(wc, new NullProgressMonitor());
		ILaunch launch = wc.launch("run", new NullProgressMonitor()); //$NON-NLS-1$
		if (launch != null)
			JavaVMUtility.showInDebugger(launch);
		return launch;
	}

	protected void terminate() {
		// nothing to do if already shutdown
		if (getServer().getServerState() == IServer.STATE_STOPPED)
			return;

		try {
			// STOPPING is set before the kill. startupLaunchFinished then sets STOPPED without
			// waiting for the TERMINATE event. If the listener later calls it again, it finds ping
			// already null and only sets STOPPED once more.
			setServerState(IServer.STATE_STOPPING);
			ILaunch launch = getServer().getLaunch();
			if (launch != null) {
				launch.terminate();
				startupLaunchFinished();
			}
		} catch (Exception e) {
			// A failure here leaves the state at STOPPING.
			ServerCorePlugin.getDefault().log(
					"Error killing {0} server process", e, //$NON-NLS-1$
					new String[] { getServer().getName() });
		}
	}

	/**
	 * Called by the {@link DebugPlugin} event listener when the process
	 * associated with the server's startup terminates. The server's state is
	 * marked as stopped.
	 */
	protected synchronized void startupLaunchFinished() {
		// This method is synchronized with shutdownLaunchFinished on the behaviour instance, so
		// ping is cleared by one thread at a time.
		if (ping != null) {
			ping.stop();
			ping = null;
		}
		setServerState(org.eclipse.wst.server.core.IServer.STATE_STOPPED);
	}

	/**
	 * Called by the {@link DebugPlugin} event listener when the process
	 * associated with the server's shutdown terminates. Waits for the server
	 * to stop; if it is still stopping after 20 checks, it is marked as
	 * started again.
	 */
	protected synchronized void shutdownLaunchFinished() {
		// The job polls about once a second. On runs with count 0 through 19 it reschedules itself
		// while the state is not STOPPED. On the 21st run, roughly 21 seconds after the shutdown
		// process ended, a server still STOPPING is set back to STARTED. Any other state is left
		// as it is.
		new Job("Stop server") {
			int count = 0;
			{
				// System jobs are hidden from the user's progress views.
				setSystem(true);
			}

			protected IStatus run(IProgressMonitor monitor) {
				if (count++ >= 20) {
					if (getServer().getServerState() == IServer.STATE_STOPPING) {
						setServerState(IServer.STATE_STARTED);
					}
				} else {
					if (getServer().getServerState() != IServer.STATE_STOPPED) {
						schedule(1000);
					}
				}
				return Status.OK_STATUS;
			}
		}.schedule(1000);
	}

	public void setServerProcess(IProcess process, ILaunchConfiguration config) {
		try {
			// Processes are routed by the shutdown attribute. If that attribute can't be read, the
			// process is treated as the server process.
			if (config.getAttribute("IPrivavikServerLaunchConfigProvider.ATTR_SERVER_SHUTDOWN", false)) { //$NON-NLS-1$
				processListener.setShutdownProcess(process);
				return;
			}
		} catch (CoreException e) {
			ServerCorePlugin.getDefault().log(e);
		}
		processListener.setServerProcess(process);
	}

	private class ServerProcessListener implements IDebugEventSetListener {

		private IProcess serverProcess;
		private IProcess shutdownProcess;

		/**
		 * Only TERMINATE events whose source equals a tracked process are acted on. The process is
		 * cleared before deregistering, so the listener is removed once both processes are gone.
		 */
		public void handleDebugEvents(DebugEvent[] events) {
			if (events != null) {
				int size = events.length;
				for (int i = 0; i < size; i++) {
					if (events[i].getKind() == DebugEvent.TERMINATE) {
						if (serverProcess != null
								&& serverProcess.equals(events[i].getSource())) {
							serverProcess = null;
							deregisterIfNeeded();
							startupLaunchFinished();
						} else if (shutdownProcess != null
								&& shutdownProcess.equals(events[i].getSource())) {
							shutdownProcess = null;
							deregisterIfNeeded();
							shutdownLaunchFinished();
						}
					}
				}
			}
		}

		private void deregisterIfNeeded() {
			if (serverProcess == null && shutdownProcess == null) {
				DebugPlugin.getDefault().removeDebugEventListener(
						PrivavikServerBehaviour.this.processListener);
			}
		}

		/**
		 * Setting a process replaces any one already tracked, and the replaced process's
		 * termination is then ignored.
		 */
		public void setServerProcess(IProcess process) {
			this.serverProcess = process;
			DebugPlugin.getDefault().addDebugEventListener(this);
		}

		public void setShutdownProcess(IProcess process) {
			this.shutdownProcess = process;
			DebugPlugin.getDefault().addDebugEventListener(this);
		}

	}

}
