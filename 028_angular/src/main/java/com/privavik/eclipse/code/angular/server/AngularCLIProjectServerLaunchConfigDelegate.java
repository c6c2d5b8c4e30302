/*
 * Starts an Angular project's `ng serve` process as an Eclipse launch and optionally opens a
 * Chrome debug session on it once the server is up. The `launch` method checks the configuration
 * and makes sure the project's angular-ide npm packages are installed, installing them through an
 * engine task if needed. It then has `launchNgServe` build the shell task: environment, command
 * line and the chosen port and launch id, which are also stored on the server's delegate. Next it
 * blocks until a server listener reports the build finished or failed. Cleanup actions are
 * registered on a `DisposalGuard` step by step, so a failure undoes only what was already set up.
 */
package com.privavik.eclipse.code.angular.server;

import com.privavik.eclipse.code.angular.AngularCorePlugin;
import com.privavik.eclipse.code.angular.command.Command;
import com.privavik.eclipse.code.angular.command.CommandUtils;
import com.privavik.eclipse.code.common.core.node.server.BuildState;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.NodejsProjectServerListenerAdapter;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.common.core.node.server.delegate.NodejsProjectServersManager;
import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.CommandOptions;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.debug.ui.CodeMixDebugType;
import com.privavik.eclipse.code.debug.ui.NodeScriptLaunchShortcut;
import com.privavik.eclipse.code.npm.server.NpmServeTaskProcess;
import com.privavik.eclipse.code.server.CodeServerCore;
import com.privavik.eclipse.code.server.localserver.LocalServerController;
import com.privavik.eclipse.code.server.localserver.LocalServerCoreException;
import com.privavik.eclipse.modernweb.common.core.monitor.AngularMetricsProvider;
import com.privavik.eclipse.core.util.Disposable;
import com.privavik.eclipse.core.util.DisposalGuard;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;
import com.privavik.eclipse.code.vU;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.swt.widgets.Display;

/**
 * Launch delegate for the Angular CLI server launch type; its attribute keys are read from the
 * launch configuration when building the `ng serve` command.
 */
public class AngularCLIProjectServerLaunchConfigDelegate extends LaunchConfigurationDelegate {

    public static final String LAUNCH_TYPE_ID = "com.privavik.eclipse.code.angular.server.angularCliProjectServerLaunch";
    
    /**
     * Selects whether user-supplied custom arguments are appended to `ng serve`; only NODEJS adds
     * them, and NODEJS is the default when the attribute is unset.
     */
    public enum ServerType {
        NODEJS,
        JEE
    }

    
    /**
     * Resolved once, when the class loads, from the launch manager using LAUNCH_TYPE_ID.
     */
    public static final ILaunchConfigurationType LAUNCH_TYPE = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE_ID);
    public static final String ATTR_SERVER_TYPE = "server-type";
    public static final String ATTR_PORT = "ng-port";
    public static final String ATTR_LIVE_RELOAD = "ng-lr-enabled";
    public static final String ATTR_CUSTOM_ARGS = "custom-args";
    public static final String ATTR_OPEN_BROWSER = "open-browser";
    public static final String ATTR_PICK_FREE_PORT = "pick-free-port";
    public static final String ATTR_WEBCLIPSE_LAUNCH_ID = "webclipse-launch-id";
    public static final String ATTR_APPLICATON = "ng-serve-application";
    
    /**
     * Shared by every launch to produce the random id passed to `ng serve` and stored on the
     * launch and server delegate.
     */
    private static Random LAUNCH_IDS_RANDOM = new Random();
    
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor mon) throws CoreException {
    	vU.AS__11116alk23n42cana(() -> {
	        CodeUIUtil.startCodeMixEngineIfNecessary();
	        AngularMetricsProvider.serverStarted();
	        // Work units are split as 10 for plugin installation, 50 for starting the process, 5
	        // after registration and 20 after the server reports ready.
	        SubMonitor monitor = SubMonitor.convert(mon, 100);
	        final DisposalGuard guard = new DisposalGuard();
	        try {            
	            launch.setAttribute("lc-name", configuration.getName());
	            // Removes this launch from the launch manager; it is a cleanup only until a
	            // process is attached to the launch.
	            final Disposable removeLaunch = new Disposable() {
	                public void dispose() {
	                    DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
	                }
	            };
	            guard.add(removeLaunch);
	            boolean debugMode = mode.equals("debug");
	            // Only run and debug modes are expected; debugMode itself is not used further
	            // here.
	            assert debugMode || mode.equals("run");
	            
	            AngularCLILaunchingUtils.validate(configuration, mode);
	            
	            final INodejsProjectServer server = NodejsProjectServersManager.findServer(configuration);
	            // An already running server is reused, so no second process is started; at most a
	            // browser session is opened against it.
	            if (server.getServerState() == ServerState.STARTED) {
	                if (configuration.getAttribute(ATTR_OPEN_BROWSER, true)) {
	                    launchChromeDebug(mode, server);
	                }
	                return;
	            }
	    
	            ensureAngularIdePluginPresent(server, monitor.newChild(10));
	            final boolean[] serverLaunchFinished = new boolean[1];
	            // Wakes the waiting launch thread once the server has left STARTING and its build
	            // has finished or failed, then unregisters itself so it signals only once.
	            NodejsProjectServerListenerAdapter serverLaunchFinishedListener = new NodejsProjectServerListenerAdapter() {
	                
	                @Override
	                public void serverStateChanged(INodejsProjectServer changedServer) {
	                    ServerState state = server.getServerState();
	                    if (server == changedServer && state != ServerState.STARTING) {
	                        if (BuildState.FINISHED.equals(server.getBuildState()) || BuildState.ERROR.equals(server.getBuildState())) {
	                            // Flag and wakeup happen under the same monitor the launch thread
	                            // waits on, so the waiter sees the updated flag when it rechecks
	                            // the loop condition.
	                            synchronized(serverLaunchFinished) {
	                                serverLaunchFinished[0] = true;
	                                serverLaunchFinished.notifyAll();
	                            }
	                            NodejsProjectServersManager.removeServerListener(this);
	                        }
	                    }
	                }
	            };
	            
	            AngularCLIProjectServerDelegate serverDelegate = server.getAdapter(AngularCLIProjectServerDelegate.class);
	            // Marks the start as user initiated before the process exists; the matching
	            // cleanup reports a stop if the launch does not complete.
	            serverDelegate.stateChange(AngularCLIProjectServerDelegate.StateTransition.USER_START);
	            guard.add(new Disposable() {
	                public void dispose() {
	                    try {
	                        serverDelegate.stateChange(AngularCLIProjectServerDelegate.StateTransition.STOP_DETECTED);
	                    } catch (CoreException e) {
	                        // ignore
	                    }
	                }
	            });
	            
	    
	            monitor.subTask("launching ng serve process...");
	            // Starting the process takes half of the progress budget, since it includes a deep
	            // workspace refresh.
	            IProcess process = launchNgServe(configuration, launch, monitor.newChild(50));
	            launch.addProcess(process);
	            serverDelegate.processStarted(process, mode);
	            // The listener is registered only after the delegate knows the process, and a
	            // cleanup unregisters it again in case the wait ends by cancel or timeout.
	            NodejsProjectServersManager.addServerListener(serverLaunchFinishedListener);
	            guard.add(new Disposable() {
	                public void dispose() {
	                    NodejsProjectServersManager.removeServerListener(serverLaunchFinishedListener);
	                }
	            });
	            // Once the process belongs to the launch, the launch is no longer removed on
	            // failure; instead the process itself is terminated.
	            guard.remove(removeLaunch);
	            guard.add(new Disposable() {
	                public void dispose() {
	                    try {
	                        process.terminate();
	                    } catch (DebugException e) {
	                        AngularCorePlugin.getDefault().log(e);
	                    }
	                }
	            });
	            monitor.worked(5);
	            
	            monitor.subTask("waiting for the server to start...");
	            // Waits in one-second steps, checking for cancellation each time; after more than
	            // 300 wakeups (about five minutes when no signal arrives) it gives up with a
	            // timeout error.
	            synchronized(serverLaunchFinished) {
	                int count = 0;
	                while (!serverLaunchFinished[0]) {
	                    try {
	                        serverLaunchFinished.wait(1000);
	                        
	                        count++;
	                        if (monitor.isCanceled()) {
	                            throw new OperationCanceledException();
	                        }
	                        if (count > 300) {
	                            // timeout
	                            throw new PrivavikCoreException("Timed out waiting for server to start. Please ensure you have 'angular-ide' NPM plugin installed in your project. Run 'npm install --save-dev angular-ide'.", AngularCorePlugin.getDefault(), new String[0]);
	                        }
	                    } catch (InterruptedException e) {
	                        // An interrupt is treated the same as a user cancel.
	                        throw new OperationCanceledException();
	                    }
	                }
	            }
	            monitor.worked(20);
	            
	            // The listener also fires on build errors, so the server state is checked again to
	            // tell success from failure.
	            if (server.getServerState() != ServerState.STARTED) {
	                throw new PrivavikCoreException("Server failed to start", AngularCorePlugin.getDefault(), new String[0]);
	            }
	
	            if (configuration.getAttribute(ATTR_OPEN_BROWSER, true)) {
	                launchChromeDebug(mode, server);
	            }
	            
	            // Reached only after a successful start, after all failure cleanups were
	            // registered.
	            guard.discharge();
	        } catch (CoreException e) {
	        	AngularCorePlugin.getDefault().log(e);
	        } finally {
	        	guard.doFinally();
	        	monitor.done();
	        }
    	});
    }
    
    /**
     * The browser launch runs asynchronously on the UI thread. It uses the port chosen by
     * launchNgServe, which the server's delegate holds while the server runs.
     */
    private void launchChromeDebug(final String mode, final INodejsProjectServer server) {
        Display.getDefault().asyncExec(() -> {
            try {
                // Opens a Chrome debug launch for the project in the same run or debug mode,
                // configured from the server and the port its delegate holds.
                new NodeScriptLaunchShortcut().doLaunch(null, mode, server.getProject(), CodeMixDebugType.CHROME, new AngularLaunchConfigurationProcesor(server, server.getAdapter(AngularCLIProjectServerDelegate.class).getPort()));
            } catch (IOException | CoreException e) {
                AngularCorePlugin.getDefault().log(e);
            }
        });
    }

    /**
     * Installs the angular-ide bridge packages into the project when either package manifest is
     * missing or the version check reports status code 1.
     */
    private void ensureAngularIdePluginPresent(INodejsProjectServer server, SubMonitor subMonitor) throws CoreException {
        IProject project = server.getProject();
        IFile angularIde = project.getFile("node_modules/angular-ide/package.json");
        IFile injector = project.getFile("node_modules/angular-ide-loader/package.json");
        
        IStatus isSupported = CodeLiveEnablementUtil.validateVersions(server.getProject());
        if(!angularIde.exists() || !injector.exists() || (!isSupported.isOK() && isSupported.getCode() == 1)) {
            subMonitor.subTask("installing Angular IDE NPM plugin to your project...");

            // The current time in milliseconds gives each install task a distinct id.
            ViperTaskDefinition task = new ViperTaskDefinition(String.valueOf(new Date().getTime()));
            task.setTaskName(project.getName());
            task.setLabel(project.getName());
            task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
            ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(true, true, ViperTaskPresentationOptions.ViperRevealKind.ALWAYS, ViperTaskPresentationOptions.ViperPanelKind.NEW);
            task.setPresentation(presentation);
            Command cmd = CommandUtils.getAngularIDEBridgeInstallCommand();
            task.setCommand(cmd.getConstantPart().getCommand());
            task.setArgs(cmd.getConstantPart().getArgs());
            // Uses the command's own working directory when it defines one, otherwise the project
            // location.
            task.setWorkspaceFolder(cmd.getWorkingDirectory() == null ? project.getLocation().toOSString() : cmd.getWorkingDirectory());
            task.setProjectPath(project.getLocation().toOSString());
            CompletableFuture<Integer> runTask = EngineService.getEngine().runCustomTask(task);
            // Blocks the launch thread until the install task ends; any nonzero exit code aborts
            // the launch with an error naming the command.
            Integer resultValue = runTask.join();
            if (resultValue != 0) {
                throw new CoreException(new Status(IStatus.ERROR, "com.privavik.eclipse.code.angular", MessageFormat.format("Command {0} failed.", cmd.getConstantPart())));
            }
        }
        subMonitor.worked(10);
    }
    
    private IProcess launchNgServe(ILaunchConfiguration configuration, ILaunch launch, SubMonitor subMonitor) throws CoreException {
        // Validated again here, using the launch's own mode, before the command is built.
        AngularCLILaunchingUtils.validate(configuration, launch.getLaunchMode());
        
        INodejsProjectServer server = NodejsProjectServersManager.findServer(configuration);
        ServerType serverType = ServerType.valueOf(configuration.getAttribute(ATTR_SERVER_TYPE, ServerType.NODEJS.name()));
        IProject project = configuration.getMappedResources()[0].getProject();
        
        // This id is passed as `--webclipse-launch-id`, stored on the launch and handed to the
        // server delegate, linking all three.
        long webclipseLaunchId = Math.abs(LAUNCH_IDS_RANDOM.nextLong());
        launch.setAttribute(ATTR_WEBCLIPSE_LAUNCH_ID, Long.toString(webclipseLaunchId));
        
        File file = project.getFile("node_modules/angular-ide/bin/ng").getLocation().toFile();
        if (!file.exists()) {
            throw new PrivavikCoreException("Angular CLI is not installed properly - file {0}/node_modules/.bin/ng not found.", AngularCorePlugin.getDefault(), new String[] {project.getName()});
        }
        
        // Refreshes the whole project tree so resources added by the install step are visible to
        // the workspace.
        project.refreshLocal(IResource.DEPTH_INFINITE, subMonitor.newChild(50));
        
        ViperTaskDefinition task = new ViperTaskDefinition("launch.angular.project."+project.getName());
        task.setTaskName("Launch Angular Project");
        task.setLabel("Angular Project");
        task.setRuntime(ViperTaskDefinition.ViperRuntimeKind.SHELL);
        ViperTaskPresentationOptions presentation = new ViperTaskPresentationOptions(true, true, ViperTaskPresentationOptions.ViperRevealKind.ALWAYS, ViperTaskPresentationOptions.ViperPanelKind.NEW);
        task.setPresentation(presentation);
        task.setWorkspaceFolder(project.getLocation().toOSString());
        
        Map<String, String> env = new HashMap<String, String>();
        // Configuration variables are merged into an empty map, so append or replace mode gives
        // the same result at this point.
        mergeEnvVars(configuration, env);

        try {
        	// Passes the local server's port to `ng serve` as NG_IDE_PORT; if it cannot be
        	// obtained the error is logged and the variable is omitted.
        	int port = LocalServerController.getInstance().getPort();
        	env.put("NG_IDE_PORT", Integer.toString(port));
        
        } catch (LocalServerCoreException e) {
        	AngularCorePlugin.getDefault().log(e);
        
        }
        
        if (PlatformUtil.isWindowsPlatform()) {
        	env.put("SKIP_DRIVE_NORMALIZATION", "true");
        }
        
        CommandOptions options = new CommandOptions();
        options.setEnv(env);
        options.setCwd(project.getLocation().toOSString());
        task.setOptions(options);
        
        String cmd = "node_modules/angular-ide/bin/ng";
        List<String> argslist = new ArrayList<>();
        String serverPort = configuration.getAttribute(ATTR_PORT, "4200");
        boolean isPickFreePort = configuration.getAttribute(ATTR_PICK_FREE_PORT, true);
        // Tries up to 100 ports upward from the configured one, for example 4200 to 4299. If 4200
        // and 4201 are taken, 4202 is used. If none is free, the configured port is kept.
        if (isPickFreePort) {
            int initialPort = Integer.valueOf(serverPort);
            for (int i=initialPort; i<(initialPort+100); i++) {
                if (isFreePort(i)) {
                    serverPort = String.valueOf(i);
                    break;
                }
            }
        }
        
        AngularCLIProjectServerDelegate serverDelegate = server.getAdapter(AngularCLIProjectServerDelegate.class);
        // The delegate keeps the port and launch id so that later browser launches connect to this
        // server.
        serverDelegate.setActivePort(serverPort);
        serverDelegate.setActiveLaunchID(webclipseLaunchId);
        final String application = configuration.getAttribute(ATTR_APPLICATON, "default");
        argslist.add("serve");
        // The value "default", in any letter case, means no application argument is passed to
        // `serve`.
        if (!"default".equalsIgnoreCase(application)) {
        	argslist.add(application);
        }
        // With port 4202 and default settings the arguments become `serve --port=4202
        // --live-reload=true --webclipse-launch-id=N`, followed by any custom arguments.
        argslist.add("--port=" + serverPort);
        argslist.add("--live-reload=" + configuration.getAttribute(ATTR_LIVE_RELOAD, true));
        argslist.add("--webclipse-launch-id=" + webclipseLaunchId);
        // Custom arguments are split with Eclipse's command-line parsing and appended only for
        // NODEJS servers.
        if (serverType == ServerType.NODEJS) {
            String customArguments = configuration.getAttribute(ATTR_CUSTOM_ARGS, (String) null);
            String[] customArgumentsArr = DebugPlugin.parseArguments(customArguments);
            if (customArgumentsArr != null && customArgumentsArr.length > 0) {
                for (String str : customArgumentsArr) {
                    argslist.add(str);
                }
            }
        }

        // Converts the list's Object array into the String array the task expects.
        String[] args = Arrays.copyOf(argslist.toArray(), argslist.size(), String[].class);
        task.setCommand(cmd);
        task.setArgs(args);
        
        // The task is wrapped in a process tied to this launch and server; the caller attaches it
        // to the launch.
        IProcess taskProcess = new NpmServeTaskProcess(task, launch, server, "ng serve"); //$NON-NLS-1$
        CodeServerCore.ensureUIActive();
        
        return taskProcess;
    }

	/**
	 * Copies the configuration's environment variables into env, first clearing env when the
	 * configuration disables append mode; without variables or with an empty map, env is left
	 * unchanged.
	 */
	public void mergeEnvVars(ILaunchConfiguration conf, Map<String, String> env) throws CoreException {
		Map<String, String> newEnvVars = conf.getAttribute(ILaunchManager.ATTR_ENVIRONMENT_VARIABLES, (Map<String, String>)null);
		if (newEnvVars != null && !newEnvVars.isEmpty()) {
			boolean appendMode = conf.getAttribute(ILaunchManager.ATTR_APPEND_ENVIRONMENT_VARIABLES, true);
			if (!appendMode) {
				env.clear();
			}
			env.putAll(newEnvVars);
		}
	}
    
	/**
	 * A port counts as free if a server socket can be bound to it on the given address; the socket
	 * is closed right away, so the port may be taken again before `ng serve` binds it.
	 */
	private boolean isFreePort(int port) {
	    ServerSocket socket = null;
	    try {
	        socket = new ServerSocket(port, 256, InetAddress.getByAddress(new byte[] {127,0,0,1} ));
	    } catch (IOException e) {
	        return false;
	    } finally {
	        if (socket != null) {
	            try {
	                socket.close();
	            } catch (Exception e) {
	            }
	        }
	    }
	    
	    return true;
	}
	
}
