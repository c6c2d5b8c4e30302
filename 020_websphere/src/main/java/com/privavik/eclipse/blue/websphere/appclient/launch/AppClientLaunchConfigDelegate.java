package com.privavik.eclipse.blue.websphere.appclient.launch;

import com.privavik.eclipse.blue.websphere.Messages;
import com.privavik.eclipse.blue.websphere.WebSpherePlugin;
import com.privavik.eclipse.blue.websphere.appclient.IAppClientServer;
import com.privavik.eclipse.core.PrivavikCoreException;
import com.privavik.eclipse.core.util.UIDelegationUtils;
import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.j2eedt.core.IAppClientProject;
import com.privavik.eclipse.j2eedt.core.IEARProject;
import com.privavik.eclipse.j2eedt.core.IJEEProjectModule;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jdt.launching.AbstractJavaLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMRunner;
import org.eclipse.jdt.launching.VMRunnerConfiguration;
import org.eclipse.jst.server.core.IJavaRuntime;
import org.eclipse.wst.server.core.IModule;
import org.eclipse.wst.server.core.IRootDeployment;
import org.eclipse.wst.server.core.IRuntime;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.core.IServerWorkingCopy;
import org.eclipse.wst.server.core.ServerUtil;
import org.eclipse.wst.server.core.internal.Server;
import org.eclipse.wst.server.core.model.ActivityState;
import org.eclipse.wst.server.core.model.ModulePublishState;

/**
 * App Client launch delegate
 */
@SuppressWarnings("restriction")
public class AppClientLaunchConfigDelegate extends
		AbstractJavaLaunchConfigurationDelegate {

	// constants
	public static final String ID = "com.privavik.eclipse.blue.websphere.appclient.AppClientLaunchConfigDelegate"; //$NON-NLS-1$

	/**
	 * The message is used as a MessageFormat pattern even when there are no arguments, so braces
	 * and apostrophes in it are interpreted.
	 */
	private void showError(String message, Object... args) {
		UIDelegationUtils.openError(
				false,
				Messages.AppClientLaunchConfigDelegate_error_dialog_title,
				MessageFormat.format(message, args));
	}

	/**
	 * The launch sets -CCjar, -CCverbose, -CCclasspath and the CORBA bootstrap host and port
	 * itself. User arguments that repeat them are collected into one dialog, and returning false
	 * stops the launch.
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		// validate launch config
		String msg = AppClientLaunchUtils.validateLaunchConfig(configuration);
		if (!Util.isNullOrEmpty(msg)) {
			showError(msg);
			return false;
		}

		// validate the program arguments and spot common mistakes
		String[] args = DebugPlugin.parseArguments(getProgramArguments(configuration));
		String error = ""; //$NON-NLS-1$
		for (String userArg : args) {
			if (userArg.startsWith("-CCjar=")) { //$NON-NLS-1$
				error += Messages.AppClientLaunchConfigDelegate_error_param_CCjar; 
			} else if (userArg.startsWith("-CCverbose=")) { //$NON-NLS-1$
				error += Messages.AppClientLaunchConfigDelegate_error_param_CCverbose;
			} else if (userArg.startsWith("-CCclasspath=")) { //$NON-NLS-1$
				error += Messages.AppClientLaunchConfigDelegate_error_param_CCclasspath;
			}			
		}

		// validate VM arguments and spot common mistakes in these arguments
		args = DebugPlugin.parseArguments(getVMArguments(configuration));
		for (String vmArg : args) {
			if (vmArg.startsWith("-Dcom.ibm.CORBA.BootstrapHost=")) { //$NON-NLS-1$
				error += Messages.AppClientLaunchConfigDelegate_error_param_Dcom_bm_CORBA_BootstrapHost;
			} else if (vmArg.startsWith("-Dcom.ibm.CORBA.BootstrapPort=")) { //$NON-NLS-1$
				error += Messages.AppClientLaunchConfigDelegate_error_param_Dcom_ibm_CORBA_BootstrapPort;
			}
		}
		
		// if any errors were detected, show them and discourage the user.
		if (!error.equals("")) { //$NON-NLS-1$
			showError(
					Messages.AppClientLaunchConfigDelegate_error_dialog_bad_arguments,
					error);
			return false;
		}
		
		return super.preLaunchCheck(configuration, mode, monitor);
	}
	
	/**
	 * Progress is split 70 for getting the EAR running, 10 for waiting on the server and 20 for
	 * the runner. Any CoreException or RuntimeException terminates the launch before being
	 * rethrown.
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor mon) throws CoreException {
		// first ensure the EAR application is launched for full
		// coordination
		// between servlet side and application client side of the
		// application

		SubMonitor monitor = SubMonitor.convert(mon, 100);
		try {
			// If cancelled, or if the EAR could not be published or started, the launch is
			// terminated without an error.
			if (!ensureEARLaunched(configuration, mode, monitor.newChild(70))) {
				launch.terminate();
				return;
			}

			// Server must get started before the application code launches
			IServer server = AppClientLaunchUtils.getServer(configuration);
			// The server state is polled every 100 ms with no time limit. STOPPED or STOPPING
			// fails at once, and cancelling terminates the launch quietly.
			if (server.getServerState() != IServer.STATE_STARTED) {
				monitor.subTask(Messages.AppClientLaunchConfigDelegate_status_waiting_for_server);
				while (true) {
					if (server.getServerState() == IServer.STATE_STARTED) {
						monitor.worked(10);
						break;
					} else {
						switch (server.getServerState()) {
						case IServer.STATE_STOPPED:
						case IServer.STATE_STOPPING:					
							throw new CoreException(
									new Status(
											IStatus.ERROR,
											"com.privavik.eclipse.j2eedt.core",
											Messages.AppClientLaunchConfigDelegate_error_server_stopped));
						}
						try {
							Thread.sleep(100);
							if (monitor.isCanceled()) {
								launch.terminate();
								return;
							}
						} catch (InterruptedException e) {
							throw new CoreException(
									new Status(
											IStatus.ERROR,
											"com.privavik.eclipse.j2eedt.core",
											Messages.AppClientLaunchConfigDelegate_error_launching_canceled));
						}
					}
				}
			}

			monitor.subTask(Messages.AppClientLaunchConfigDelegate_task_launching_application);

			// now we can launch the application client part
			IAppClientServer acpServer = (IAppClientServer) server
					.loadAdapter(IAppClientServer.class, null);

			IAppClientProject project = AppClientLaunchUtils
					.getAppClientProject(configuration);
			IEARProject earProject = AppClientLaunchUtils
					.getEARProject(configuration);

			IRuntime runtime = server.getRuntime();
			IJavaRuntime jRuntime = (IJavaRuntime) runtime.loadAdapter(
					IJavaRuntime.class, null);
			IVMInstall vm = jRuntime.getVMInstall();
			if (vm == null) {
				throw new PrivavikCoreException(
						"Server doesn't have an assigned JVM",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}
			IVMRunner runner = vm.getVMRunner(mode);

			// calculate program arguments
			List<String> programArgs = new ArrayList<String>();

			// First argument is EAR file path
			String location = acpServer
					.getEARDeploymentLocationForACPLaunch(earProject);
			if (location == null) {
				throw new PrivavikCoreException(
						"Cannot determine location of EAR deployment.",
						WebSpherePlugin.getDefault_2(), new String[] {});
			}
			programArgs.add(location);

			// Second argument is the path to the appropriate client
			// component within the EAR archive (relative path)
			programArgs.add("-CCjar=" //$NON-NLS-1$
					+ getAppClientProjectJarPath(earProject, project));

			// if -CCverbose was checked in launch config, then add the
			// argument.
			if (configuration.getAttribute(
					"com.privavik.eclipse.blue.websphere.core.appclient.verbose", "").equals("true")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The verbose flag is added only when the attribute is exactly "true".
				programArgs.add("-CCverbose=true "); //$NON-NLS-1$
			}

			// add each user-specified property as a -CCD argument
			for (Object o : configuration.getAttribute(
					"com.privavik.eclipse.blue.websphere.core.appclient.props", //$NON-NLS-1$
					Collections.emptyList())) {
				// Each stored property becomes one argument, for example "a=b" gives "-CCDa=b".
				programArgs.add("-CCD" + o.toString()); //$NON-NLS-1$
			}

			// Third argument is class-path for this particular
			// application-client
			String[] classpath = getClasspath(configuration);
			String cpStr = convertClassPath(classpath);
			// A blank classpath leaves out the -CCclasspath argument entirely.
			if (!cpStr.trim().equals("")) //$NON-NLS-1$
				programArgs.add("-CCclasspath=" + cpStr); //$NON-NLS-1$

			// fourth argument - is whatever the user specified.
			programArgs.addAll(Arrays.asList(DebugPlugin
					.parseArguments(getProgramArguments(configuration))));

			// Prepare VM arguments
			List<String> vmArgs = new ArrayList<String>();
			vmArgs.addAll(Arrays.asList(acpServer
					.getAppClientVMArgs(earProject)));

			// Add CORBA bootstrap arguments from the launch configuration,
			// defaulting to the server's host and port.
			vmArgs.add("-Dcom.ibm.CORBA.BootstrapHost=" //$NON-NLS-1$
					+ configuration
							.getAttribute(
									"com.privavik.eclipse.blue.websphere.core.appclient.corba.host", //$NON-NLS-1$
									acpServer.getHost()));
			vmArgs.add("-Dcom.ibm.CORBA.BootstrapPort=" //$NON-NLS-1$
					+ configuration.getAttribute(
							"com.privavik.eclipse.blue.websphere.core.appclient.corba.port", //$NON-NLS-1$
							acpServer.getCORBABootstrapPort()));

			// finally finish with vm arguments entered by the user
			vmArgs.addAll(Arrays.asList(DebugPlugin
					.parseArguments(getVMArguments(configuration))));

			// prepare vm-runner configuration with all the arguments
			VMRunnerConfiguration vmRunnerConfig = new VMRunnerConfiguration(
					acpServer.getAppClientMainClass(),
					acpServer.getAppClientClasspath());

			vmRunnerConfig.setVMArguments(vmArgs.toArray(new String[vmArgs
					.size()]));
			vmRunnerConfig.setProgramArguments(programArgs
					.toArray(new String[programArgs.size()]));

			// Execute the application client
			runner.run(vmRunnerConfig, launch, monitor.newChild(20));
		} catch (CoreException ce) {
			launch.terminate();
			throw ce;
		} catch (RuntimeException e) {
			launch.terminate();
			throw e;
		}
	}

	/**
	 * Returns true if EAR for the application client is running on the server,
	 * false otherwise. This has a side-effect of starting the server if it is
	 * not already started.
	 * 
	 * @param configuration
	 * @param mode
	 * @param monitor
	 * @throws CoreException
	 */
	private boolean ensureEARLaunched(ILaunchConfiguration configuration,
			String mode, SubMonitor monitor) throws CoreException {
		// we have 100 ticks to report upon
		monitor.beginTask("", 100); //$NON-NLS-1$

		// locate the EAR project and determine if it is launched on the server
		IEARProject project = AppClientLaunchUtils.getEARProject(configuration);

		// locate the server for this launch
		IServer server = AppClientLaunchUtils.getServer(configuration);

		// The server is started unless it is already started or starting. A running server in
		// another mode, for example run versus debug, is restarted in the requested mode.
		if (server.getServerState() != IServer.STATE_STARTED
				&& server.getServerState() != IServer.STATE_STARTING) {
			// server is not started, start it.
			server.start(mode, monitor.newChild(50));
		} else {
			// Server is started, restart it if is in different mode
			if (!mode.equals(server.getMode())) {
				server.restart(mode, monitor.newChild(50));
			}

		}
		// The remaining 50 ticks go to deployment: 45 for modifyDeployments and 5 for save. When
		// the EAR is already deployed, publishing uses them all.
		monitor.setWorkRemaining(50);

		// check if EAR project is already deployed
		for (IRootDeployment deployment : server.getDeployments()) {
			// Deployments are matched by project. One that is fully published and started returns
			// true without publishing again.
			if (deployment.getProject().equals(project.getProject())) {
				// project is already deployed,
				// make sure it is published to the server and started.....
				if (deployment.getModulePublishState() == ModulePublishState.PUBLISH_STATE_NONE
						&& deployment.getModuleState() == ActivityState.STATE_STARTED) {
					// already fully started
					return true;
				} else {
					return publishAndEnsureStarted(server, deployment, monitor);
				}
			}
		}

		// deploy the EAR to the server
		IServerWorkingCopy wc = server.createWorkingCopy();
		IModule module = ServerUtil.getModule(project.getProject());
		// A project with no server module cannot be deployed, and the error names the project.
		if (module == null) {
			throw new PrivavikCoreException(
					"Project {0} cannot be deployed to the server",
					WebSpherePlugin.getDefault_2(),
					new String[] { project.getName() });
		}
		IRootDeployment deployment = wc.createDeployment(module);

		wc.modifyDeployments(new IRootDeployment[] { deployment }, null,
				monitor.newChild(45));

		wc.save(true, monitor.newChild(5));
		return publishAndEnsureStarted(server, deployment, monitor);
	}

	/**
	 * A full publish of this one module is waited on. Cancellation or an unfinished publish
	 * returns false, and only a module reported as started returns true.
	 */
	private boolean publishAndEnsureStarted(IServer server,
			IRootDeployment deployment, IProgressMonitor monitor)
			throws CoreException {

		// Publish the deployment and wait for the publish to complete.
		monitor.subTask("Waiting for application deployment process to finish...");
		ServerOperationListener sol = new ServerOperationListener();
		server.publish(IServer.PUBLISH_FULL,
				Collections.singletonList(deployment.getModulePath()), null,
				sol);
		sol.join(monitor);
		if (monitor.isCanceled()) {
			return false;
		}

		// Check if the deployment is fully published:
		if (deployment.getModulePublishState() != ModulePublishState.PUBLISH_STATE_NONE) {
			// Publishing did not complete
			return false;
		}

		// Otherwise, we need to wait until the server reports the application
		// is started
		monitor.subTask("Waiting for application to start...");
		boolean hasRunningJob;

		// Polling stops when the server has no running job left, even if the module has not
		// started. In that case the module is started explicitly below. The cast requires the
		// server to be the internal Server implementation.
		while ((hasRunningJob = ((Server) server).hasRunningJob())
				&& deployment.getModuleState() != ActivityState.STATE_STARTED) {
			if (monitor.isCanceled()) {
				return false;
			}
			try {
				// An interrupt is ignored, and polling continues until the condition or
				// cancellation ends it.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// ignore
			}
		}

		if (deployment.getModuleState() == ActivityState.STATE_STARTED) {
			// We are done - the module was started.
			return true;
		}

		// In all other cases start the module explicitly.
		sol.clear();
		server.startModule(deployment.getModulePath(), sol);
		sol.join(monitor);
		if (monitor.isCanceled()) {
			return false;
		}
		if (deployment.getModuleState() == ActivityState.STATE_STARTED) {
			// Started
			return true;
		} else
			return false;

	}

	private String getAppClientProjectJarPath(IEARProject earProject,
			IAppClientProject project) {
		IJEEProjectModule module = earProject.getProjectModule(project);
		if (module != null) {
			return module.getArchiveName();
		} else {
			return project.getArchiveName();
		}
	}

	/**
	 * Entries are joined with the platform path separator, for example ["a.jar", "b.jar"] gives
	 * "a.jar:b.jar" on Unix. An empty array gives an empty string.
	 */
	protected String convertClassPath(String[] cp) {
		int pathCount = 0;
		StringBuffer buf = new StringBuffer();
		if (cp.length == 0) {
			return ""; //$NON-NLS-1$
		}
		for (int i = 0; i < cp.length; i++) {
			if (pathCount > 0) {
				buf.append(File.pathSeparator);
			}
			buf.append(cp[i]);
			pathCount++;
		}
		return buf.toString();
	}

	/**
	 * done stores the result, turning null into OK. join polls every 100 ms until done is called
	 * or the monitor is cancelled. Cancellation returns without throwing. clear lets the same
	 * listener wait on a second operation.
	 */
	private class ServerOperationListener implements IServer.IOperationListener {

		private volatile IStatus result;

		public void join(IProgressMonitor monitor) throws CoreException {
			while (result == null) {
				if (monitor.isCanceled()) {
					return;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			}

			// A status of ERROR or lower does not throw. Callers decide success from the module
			// state afterwards.
			if (result.getSeverity() > IStatus.ERROR) {
				throw new CoreException(result);
			}

		}

		public void clear() {
			result = null;
		}

		public void done(IStatus result) {
			if (result != null) {
				this.result = result;
			} else {
				this.result = Status.OK_STATUS;
			}
		}
	}

}
