/*
 * Launches an Angular CLI development server for an Eclipse launch configuration and blocks until
 * the server reports itself started. launch first checks whether the project's server is already
 * running, and if so it only opens the browser. Otherwise it installs the angular-ide NPM bridge
 * when needed, moves the server delegate into its user-start state, starts ng serve through
 * launchNgServe, and waits for a listener to see the server state leave STARTING. Each acquired
 * resource registers an undo action with a DisposalGuard, and the guard is discharged only after a
 * successful start. A random launch id is written onto the launch and onto the ng serve command
 * line so that a later bridge registration can be matched back to this launch.
 */
package com.privavik.eclipse.modernweb.angular2.core.server;

import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.code.common.core.util.ProcessLaunchBuilder;
import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.modernweb.angular2.core.Angular2CorePlugin;
import com.privavik.eclipse.modernweb.angular2.core.cli.CommandUtils;
import com.privavik.eclipse.modernweb.angular2.core.ngcl.EnablementUtil;
import com.privavik.eclipse.modernweb.angular2.core.server.AngularCLIProjectServerDelegate.StateTransition;
import com.privavik.eclipse.modernweb.common.core.ModernWebCorePlugin;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.modernweb.common.core.nodejs.NodejsInstallManager;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;
import com.privavik.eclipse.webclipse.terminal.TerminalProcessLaunchBuilder;
import com.privavik.eclipse.webclipse.terminal.session.DedicatedSessionBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class AngularCLIProjectServerLaunchConfigDelegate extends
		LaunchConfigurationDelegate {
	/**
	 * Server flavours read from ATTR_SERVER_TYPE; custom arguments are appended in launchNgServe
	 * only for NODEJS.
	 */
	public enum ServerType {
		NODEJS, JEE
	};

	public final static String LAUNCH_TYPE_ID = "com.privavik.eclipse.modernweb.angular2.core.angularCliProjectServerLaunch";

	/**
	 * Resolved once, when the class loads, from the debug plugin's launch manager;
	 * ServerBridgesManager uses it to list and create configurations of this type.
	 */
	public static final ILaunchConfigurationType LAUNCH_TYPE = DebugPlugin
			.getDefault().getLaunchManager()
			.getLaunchConfigurationType(LAUNCH_TYPE_ID);

	/**
	 * Launch configuration attribute keys; where they are read, ATTR_PORT defaults to "4200" and
	 * ATTR_LIVE_RELOAD and ATTR_OPEN_BROWSER default to true.
	 */
	public static final String ATTR_SERVER_TYPE = "server-type";
	public static final String ATTR_PORT = "ng-port";
	public static final String ATTR_LIVE_RELOAD = "ng-lr-enabled";
	public static final String ATTR_CUSTOM_ARGS = "custom-args";
	public static final String ATTR_OPEN_BROWSER = "open-browser";

	/**
	 * Attribute set on the ILaunch, not on the configuration; it holds the same id that is passed
	 * to ng serve as --webclipse-launch-id.
	 */
	public static final String ATTR_WEBCLIPSE_LAUNCH_ID = "webclipse-launch-id";

	/**
	 * Shared across launches to generate the per-launch id in launchNgServe.
	 */
	private static Random LAUNCH_IDS_RANDOM = new Random();

	/**
	 * The default launch checks run only when the vU call returns true; otherwise the launch is
	 * refused.
	 */
	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		
		if( !vU.BPW__111164asdlkfjw2asl_23(true, false) ) {
			return false;
		}
		
		return super.preLaunchCheck(configuration, mode, monitor);
	}

	@Override
	public void launch(final ILaunchConfiguration configuration, String mode,
			final ILaunch launch, IProgressMonitor mon) throws CoreException {
		
		AngularMetricsProvider.serverStarted();
		// The 100 progress units are split as 10 for the plugin install, 50 for starting the
		// process, 5 after cleanup is registered and 20 after the wait; done() in the finally
		// block absorbs the remaining 15.
		SubMonitor monitor = SubMonitor.convert(mon, 100); 
		
		// Undo actions are added as each resource is acquired; discharge is reached only on a
		// successful start, while doFinally runs on every exit path, including the early return
		// for an already started server.
		final DisposalGuard guard = new DisposalGuard();
		
		try {		
			launch.setAttribute("lc-name", configuration.getName());
			
			// Takes the launch back out of the launch manager if the start fails before a process
			// is attached to it.
			Disposable removeLaunch = new Disposable() {
				@Override
				public void dispose() {
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				}
			};
			guard.add(removeLaunch);
			
			boolean debugMode = mode.equals(ILaunchManager.DEBUG_MODE);
			// Only run and debug modes are expected here; the assertion is checked only when
			// assertions are enabled.
			assert(debugMode || mode.equals(ILaunchManager.RUN_MODE));
			
			AngularCLILaunchingUtils.validate(configuration, mode);
			
			final INodejsProjectServer server = NodejsProjectServersManager
					.findServer(configuration);
			// An already running server is not started a second time; only the browser is opened,
			// and the early return skips discharge.
			if (server.getServerState() == ServerState.STARTED) {
				if (configuration.getAttribute(ATTR_OPEN_BROWSER, true)) {
					NodejsProjectServersManager.openBrowser(server,
							mode, configuration);
				}
				return;
			}
			
			ensureAngularIdePluginPresent(server, monitor.newChild(10));
			
			// The one-element array serves both as a mutable flag the anonymous listener can set
			// and as the monitor the wait loop below blocks on.
			final boolean[] serverLaunchFinished = new boolean[1];
			final NodejsProjectServerListenerAdapter serverLaunchFinishedListener = new NodejsProjectServerListenerAdapter() {
				@Override
				public void serverStateChanged(INodejsProjectServer changedServer) {
					// Any state other than STARTING ends the wait, failure states included; the
					// listener then unregisters itself so that later changes are not observed.
					ServerState state = server.getServerState();
					if (server == changedServer && state != ServerState.STARTING) {
						synchronized (serverLaunchFinished) {
							serverLaunchFinished[0] = true;
							serverLaunchFinished.notifyAll();
						}
						NodejsProjectServersManager
								.removeServerListener(this);
					}
				}
			};
	
			final AngularCLIProjectServerDelegate serverDelegate = server
					.getAdapter(AngularCLIProjectServerDelegate.class);
			// Puts the delegate into its starting state before the process exists; the
			// STOP_DETECTED action registered next reverts it on failure, and its CoreException is
			// ignored because the delegate may already be in another state.
			serverDelegate.stateChange(StateTransition.USER_START);
			guard.add(new Disposable() {			
				@Override
				public void dispose() {
					try {
						serverDelegate.stateChange(StateTransition.STOP_DETECTED);
					} catch (CoreException e) {
						// silently ignore - wrong state
					}					
				}
			});
						
			monitor.subTask("launching ng serve process...");
			final IProcess process = launchNgServe(configuration, launch, monitor.newChild(50));
			launch.addProcess(process);
			serverDelegate.processStarted(process, mode);
	
			// The listener is registered only after processStarted, and removing it is added to
			// the guard so that a failed wait does not leave it attached.
			NodejsProjectServersManager
					.addServerListener(serverLaunchFinishedListener);
			guard.add(new Disposable() {
				@Override
				public void dispose() {
					NodejsProjectServersManager.removeServerListener(serverLaunchFinishedListener);
				}
			});
			// Once the process belongs to the launch, the launch is no longer removed on failure;
			// terminating the process, registered next, becomes the cleanup instead.
			guard.remove(removeLaunch);
			
			guard.add(new Disposable() {
				@Override
				public void dispose() {
					try {
						process.terminate();
					} catch (DebugException e) {
						Angular2CorePlugin.getDefault().log(e);
					}					
				}
			});
			monitor.worked(5);
			monitor.subTask("waiting for the server to start...");
			
			// Waits in one-second slices so cancellation is checked about once a second; an
			// interrupt is treated as cancellation. With no notification, count reaches 301 after
			// roughly five minutes and the timeout error is thrown.
			synchronized (serverLaunchFinished) {
				int count = 0;
				while (!serverLaunchFinished[0]) {
					try {
						// wait for listener to be notified
						serverLaunchFinished.wait(1000);
					} catch (InterruptedException e) {
						throw new OperationCanceledException();
					}
					count++;
					if ( monitor.isCanceled() )
						throw new OperationCanceledException();
					if (count > 300) {
						throw new PrivavikCoreException("Timed out waiting for server to start. Please ensure you have 'angular-ide' NPM plugin installed in your project. Run 'npm install --save-dev angular-ide'.", Angular2CorePlugin.getDefault(), new String[0]);
					}
				}
			}
			
			monitor.worked(20);
			
			// The flag is also set when STARTING gives way to a state other than STARTED, so the
			// final state has to be checked here.
			if (server.getServerState() != ServerState.STARTED)
				throw new PrivavikCoreException(
						"Server failed to start", Angular2CorePlugin.getDefault(), new String[0]);
	
			if (configuration.getAttribute(ATTR_OPEN_BROWSER, true)) {
				NodejsProjectServersManager.openBrowser(server,
						mode);
			}
		
			guard.discharge();	
		} finally {
			vU.UP__MjAxNTA4MTc_19(1);
			guard.doFinally();
			monitor.done();
		}
	}

	/**
	 * Installs the angular-ide bridge through a dedicated terminal session unless both
	 * package.json files exist and version validation does not report a non-OK status with code 1.
	 * For example, if both files are present but validateVersions returns a non-OK status with
	 * code 1, the install runs again; if the loader file is missing, the install runs whatever the
	 * status.
	 */
	private void ensureAngularIdePluginPresent(INodejsProjectServer server,
			SubMonitor subMonitor) throws CoreException {
		IProject project = server.getProject();
		IFile angularIde = project.getFile("node_modules/angular-ide/package.json");
		IFile injector = project.getFile("node_modules/angular-ide-loader/package.json");

		IStatus isSupported = EnablementUtil.validateVersions(server.getProject());
		
		if( angularIde.exists() && injector.exists() && (isSupported.isOK() || isSupported.getCode() != 1) ) return;
		
		subMonitor.subTask("installing Angular IDE NPM plugin to your project...");
		DedicatedSessionBuilder session = new DedicatedSessionBuilder().
				setIdentifier(AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE_ID).
				setProject(project).
				setReuse(true);
		
		IStatus result = session.build().invokeAndWaitFor(Arrays.asList(CommandUtils.getWebclipseBridgeInstallCommand()), subMonitor.newChild(10, 7));
		
		// Only ERROR or CANCEL severity aborts the launch; a warning status lets it continue.
		if( result.getSeverity() >= IStatus.ERROR ) throw new CoreException(result);
	}

	/**
	 * Builds the ng serve command in a terminal process with node, the angular-ide bin folder and
	 * node_modules/.bin added to PATH, runs it in the project folder and starts it. With default
	 * attributes the command is ".../node_modules/angular-ide/bin/ng serve --port=4200
	 * --live-reload=true --webclipse-launch-id=N".
	 */
	private IProcess launchNgServe(final ILaunchConfiguration configuration, final ILaunch launch, SubMonitor subMonitor) throws CoreException {
		AngularCLILaunchingUtils.validate(configuration, launch.getLaunchMode());

		NodejsProjectServersManager
				.findServer(configuration);
		// A missing attribute means NODEJS; an unrecognised stored value makes valueOf throw
		// IllegalArgumentException.
		ServerType serverType = ServerType.valueOf(configuration.getAttribute(
				AngularCLIProjectServerLaunchConfigDelegate.ATTR_SERVER_TYPE, ServerType.NODEJS.name()));
		// Requires the configuration to map at least one resource; the project of the first one
		// supplies the paths and the working directory.
		IProject project = configuration.getMappedResources()[0].getProject();
		
		// The id goes both onto the launch and onto the command line, so ServerBridgesManager can
		// find this launch when the running process registers with the id.
		long webclipseLaunchId = Math.abs(LAUNCH_IDS_RANDOM.nextLong());
		launch.setAttribute(ATTR_WEBCLIPSE_LAUNCH_ID, Long.toString(webclipseLaunchId));
		
		// The existence check covers node_modules/.bin/ng, while the command below runs the
		// wrapper at node_modules/angular-ide/bin/ng.
		IFile angularCliBin = project.getFile("node_modules/.bin/ng");
		if( !angularCliBin.exists() )
			throw new PrivavikCoreException("Angular CLI is not installed properly - file {0}/node_modules/.bin/ng not found.", Angular2CorePlugin.getDefault(), new String[] { project.getName() });	

		ProcessLaunchBuilder processLaunchBuilder = new TerminalProcessLaunchBuilder(launch)
				.addPathPrefix(new File(NodejsInstallManager
						.getNodejsInstallPath(configuration, subMonitor))
						.getParentFile())
				.addPathPrefix(
						project.getFolder("node_modules/angular-ide/bin")
								.getLocation().toFile())
				.addPathPrefix(
						project.getFolder("node_modules/.bin").getLocation()
								.toFile())
				.setProject(project)
				.setIdentifier(AngularCLIProjectServerLaunchConfigDelegate.LAUNCH_TYPE_ID)
				.mergeEnvVars(configuration)
				.setWorkingDirectory(project.getLocation().toFile())
				.setAttribute(IProcess.ATTR_PROCESS_TYPE,
						"javascript")
				.setAttribute(
						"terminal-label",
						"ng serve")
				.setProcessName("ng serve")
				.setAttribute(DebugPlugin.ATTR_CONSOLE_ENCODING,
						launch.getAttribute(DebugPlugin.ATTR_CONSOLE_ENCODING))
				.addCmdLineParameter(
						project.getFile("node_modules/angular-ide/bin/ng")
								.getLocation().toString())
				.addCmdLineParameter("serve")
				.addCmdLineParameter(
						"--port="
								+ configuration.getAttribute(
										ATTR_PORT, "4200"))
				.addCmdLineParameter(
						"--live-reload="
								+ configuration.getAttribute(
										ATTR_LIVE_RELOAD, true))
				.addCmdLineParameter("--webclipse-launch-id="+webclipseLaunchId);

		// NG_IDE_PORT passes the local server's port to the process; if the port can't be
		// obtained, the error is logged and ng serve starts without the variable.
		try {
			int port = LocalServerController.getInstance().getPort();
			processLaunchBuilder.setEnvironmentVar("NG_IDE_PORT", Integer.toString(port));
			
		} catch( LocalServerCoreException e ) {
			Angular2CorePlugin.getDefault().log(e);
		}
		
		// Custom arguments are split by DebugPlugin.parseArguments and appended after the
		// generated parameters, and only for the NODEJS server type.
		if (serverType == ServerType.NODEJS) {
			String customArguments = configuration.getAttribute(ATTR_CUSTOM_ARGS, (String) null);
			String[] customArgumentsArr = DebugPlugin.parseArguments(customArguments);
			if(customArgumentsArr != null && customArgumentsArr.length > 0)
				processLaunchBuilder.getCommandLine().addAll(Arrays.asList(customArgumentsArr));
		}

		ModernWebCorePlugin.ensureUIActive();
		return processLaunchBuilder.launch();
	}

}
