/*
 * Mirrors the backend's run configurations as local launch configurations of a dedicated type and
 * ties local launches to remote executions. connect creates one launch configuration per remote
 * RunConfig and watches for removed launches; the config* callbacks keep them in sync, and
 * disconnect deletes every configuration of that type. A local launch records a pending
 * LaunchHandle and asks the backend to start the config. executionStarted then either gives that
 * pending handle its execution id or launches the config locally for an execution started
 * elsewhere. bindConsole attaches a console, and executionEnded or launch termination stops both
 * sides. Handles are indexed both by ILaunch and by execution id.
 */
package com.privavik.eclipse.codetogether.idetoide.run;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClConsoleServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRunService;
import com.privavik.eclipse.codetogether.idetoide.services.ClConsoleService;
import com.privavik.eclipse.codetogether.utils.LaunchesListenerAdapter;
import com.privavik.eclipse.codetogether.utils.PlatformUIUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchListener;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ClRunManager extends LaunchesListenerAdapter implements ILaunchesListener2 {
    private static ClRunManager instance;

    public static final ClRunManager getInstance() {
        if (instance == null) {
            // Created on first call; the constructor registers the instance with the launch
            // manager.
            instance = new ClRunManager();
        }
        return instance;
    }

    private IClBackendConnection connection;

    /**
     * Links a local ILaunch to its backend execution id, run config id and bound console;
     * completed means the backend needs no stop request.
     */
    private class LaunchHandle {
        ILaunch launch;
        String executionId;
        String configId;
        ClConsoleService.ConsoleBindingHandle console;
        protected boolean completed;

        /**
         * Sends a stop to the backend only while connected, permitted and not yet completed, so
         * repeated calls send at most one request. It then terminates the local launch if it is
         * still running and tells the console.
         */
        public void terminate() {
            if (isConnected()) {
                // dont notify backend if the process has been terminated previously
                if (!completed) {
                    completed = true;

                    if (connection != null && connection.getPermissions().canRun()) {
                        getRunService().thenAccept(service -> {
                            service.stop(executionId);
                        });
                    }
                }
            }
            try {
                if (launch != null && !launch.isTerminated()) {
                    launch.terminate();
                }
            } catch (DebugException e) {
            }
            
            if( console != null ) {
                console.terminated();
            }
        }
    }

    /**
     * Handles are removed when their launch is removed from the launch manager, or when the
     * execution of an unregistered launch ends. executionsToHandles keeps strong references until
     * executionEnded.
     */
    private Map<ILaunch, LaunchHandle> launchToHandles = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Keyed by backend execution id; entries are added in executionStarted and removed in
     * executionEnded.
     */
    private Map<String, LaunchHandle> executionsToHandles = Collections.synchronizedMap(new HashMap<>());
    /**
     * Kept so disconnect can unregister the listener added by connect.
     */
    private ILaunchListener launchListener;

    private ClRunManager() {
        // Registers the instance for launch-manager notifications so launchesTerminated reaches
        // it.
        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(this);
    }

    @Override
    public void launchesTerminated(ILaunch[] launches) {
        for (ILaunch launch : launches) {
            LaunchHandle handle = launchToHandles.get(launch);
            if (handle != null) {
                // A locally terminated launch makes the handle ask the backend to stop its
                // execution.
                handle.terminate();
            }
        }
    }

    public void connect(IClBackendConnection connection) {
        this.connection = connection;

        // Initial sync: one local launch configuration per run config the backend reports.
        connection.getService(IClRunService.class).thenAccept(service -> {
            service.getRunConfigs().thenAccept((runConfigs) -> {

                for (RunConfig runConfig : runConfigs) {
                    createLaunchConfig(runConfig);
                }
            });
        });

        DebugPlugin.getDefault().getLaunchManager().addLaunchListener(launchListener = new ILaunchListener() {
            
            @Override
            public void launchRemoved(ILaunch launch) {
                // Removing a launch from the manager drops its handle, stops the execution and
                // closes its console.
                LaunchHandle handle = launchToHandles.remove(launch);
                if (handle != null) {
                    handle.terminate();
                    if( handle.console != null ) {
                        handle.console.closed();
                    }
                }
            }
            
            @Override
            public void launchAdded(ILaunch launch) {}
            
            @Override
            public void launchChanged(ILaunch launch) {}
        });
    }

    public void disconnect() {
        try {
            // remove all Code Together configurations
            for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager()
                    .getLaunchConfigurations(IRunConfigurationConstants.CONFIG_TYPE)) {
                // Deletes every configuration of the mirrored type, not only those created during
                // this connection.
                config.delete();
            }
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }

        DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(launchListener);
    }

    public void configAdded(RunConfig runConfig) {
        createLaunchConfig(runConfig);
    }

    /**
     * Rewrites only the id and name attributes; the configuration's own name, derived from the old
     * name at creation, is not regenerated.
     */
    public void configChanged(RunConfig runConfig) {
        findLaunchConfig(runConfig.id).ifPresent(config -> {
            try {
                ILaunchConfigurationWorkingCopy rcwc = config.getWorkingCopy();
                rcwc.setAttribute(IRunConfigurationConstants.ATTR_RUN_ID, runConfig.id);
                rcwc.setAttribute(IRunConfigurationConstants.ATTR_RUN_NAME, runConfig.name);
                rcwc.doSave();
            } catch (CoreException e) {
                CodeTogetherCore.log(e);
            }
        });
    }

    public void configRemoved(String runConfigId) {
        removeLaunchConfig(runConfigId);
    }

    /**
     * Handles a local launch of a mirrored config. It is ignored while disconnected, rejected with
     * a warning without run permission, and ignored when the launch is already bound to an
     * execution, so the backend is not asked to start it twice.
     */
    public void launch(ILaunchConfiguration lc, ILaunch launch) {
        if (!isConnected()) {
            return;
        }
        if (connection != null && !connection.getPermissions().canRun()) {
            notifyRejected();
            return;
        }

        synchronized (executionsToHandles) {
            for (LaunchHandle next : executionsToHandles.values()) {
                if (next.launch == launch) {
                    return;
                }
            }
        }

        try {
            // A configuration without the attribute yields "", which the backend receives as the
            // config id.
            final String runConfigId = lc.getAttribute(IRunConfigurationConstants.ATTR_RUN_ID, "");

            synchronized (executionsToHandles) {
                // A pending handle without an execution id; executionStarted later gives it one by
                // matching configId.
                LaunchHandle handle = new LaunchHandle();
                handle.configId = runConfigId;
                handle.launch = launch;
                launchToHandles.put(launch, handle);                
            }

            connection.getService(IClRunService.class).thenAccept((service) -> {
                service.start(runConfigId);
            });
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * The first pending handle for the same config receives the execution id. Without one, nothing
     * local started this execution, so the config is launched here and a new handle registered.
     * Nothing happens when no configuration has that id. The lock order is executionsToHandles,
     * then launchToHandles.
     */
    public void executionStarted(String executionId, String runConfigId) {
        findLaunchConfig(runConfigId).ifPresent(config -> {
            try {

                synchronized (executionsToHandles) {
                    // Iterating a view of a synchronized map needs that map's own lock.
                    synchronized (launchToHandles) {
                        for (LaunchHandle next : launchToHandles.values()) {
                            if (next.executionId == null && runConfigId.equals(next.configId)) {
                                // known pending launch
                                next.executionId = executionId;
                                executionsToHandles.put(executionId, next);
                                return;
                            }
                        }
                    }

                    // With build and register both false, the launch is not added to the launch
                    // manager, so launchRemoved never fires for it and executionEnded drops its
                    // handle instead.
                    ILaunch launch = config.launch("run", new NullProgressMonitor(), false, false);

                    LaunchHandle handle = new LaunchHandle();
                    handle.executionId = executionId;
                    handle.configId = runConfigId;
                    handle.launch = launch;
                    launchToHandles.put(launch, handle);
                    executionsToHandles.put(executionId, handle);
                }
            } catch (CoreException e) {
                CodeTogetherCore.log(e);
            }
        });
    }

    public void bindConsole(String executionId, String consoleId) {
        
        // Consoles for unknown executions, or for handles without a launch, are ignored.
        LaunchHandle handle = executionsToHandles.get(executionId);
        if( handle != null && handle.launch != null ) {
            attachLaunchToConsole(handle, consoleId);
        }
    }

    public void executionEnded(String executionId) {
        findLaunch(executionId).ifPresent(launch -> {
            // Setting completed first stops terminate from sending the ended execution back to the
            // backend as a stop request.
            launch.completed = true;
            launch.terminate();
            executionsToHandles.remove(executionId);
            // Registered launches keep their handle until launchRemoved; unregistered ones would
            // otherwise stay in launchToHandles.
            if (launch.launch != null
                    && !DebugPlugin.getDefault().getLaunchManager().isRegistered(launch.launch)) {
                launchToHandles.remove(launch.launch);
            }
        });
    }

    private boolean isConnected() {
        if (connection != null) {
            return true;
        }
        return false;
    }

    private void createLaunchConfig(RunConfig runConfig) {
        String label = runConfig.name;
        // '/' becomes '.', the characters \ : * ? " < > | are removed, and the launch manager
        // makes the result unique; for example "app/server:dev" becomes "app.serverdev".
        final String launchName = DebugPlugin.getDefault().getLaunchManager()
                .generateLaunchConfigurationName(label.replace('/', '.').replaceAll("[\\\\/:*?\"<>|]", ""));
        RunConfigurationWorkingCopy rcwc = new RunConfigurationWorkingCopy(launchName);
        try {
            rcwc.setAttribute(IRunConfigurationConstants.ATTR_RUN_ID, runConfig.id);
            rcwc.setAttribute(IRunConfigurationConstants.ATTR_RUN_NAME, runConfig.name);
            rcwc.doSave();
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }
    }

    private void removeLaunchConfig(String runConfigId) {
        findLaunchConfig(runConfigId).ifPresent(toRemove -> {
            try {
                toRemove.delete();
            } catch (CoreException e) {
                CodeTogetherCore.log(e);
            }
        });
    }

    private Optional<ILaunchConfiguration> findLaunchConfig(String runConfigId) {
        try {
            for (ILaunchConfiguration config : DebugPlugin.getDefault().getLaunchManager()
                    .getLaunchConfigurations(IRunConfigurationConstants.CONFIG_TYPE)) {
                // The default is runConfigId itself, so a configuration of this type that lacks
                // the id attribute matches any id.
                String rcId = config.getAttribute(IRunConfigurationConstants.ATTR_RUN_ID, runConfigId);
                if (runConfigId.equals(rcId)) {
                    // The first matching configuration wins.
                    return Optional.of(config);
                }
            }
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }
        return Optional.empty();
    }

    private CompletableFuture<IClRunService> getRunService() {
        // Dereferences connection directly; the only caller, LaunchHandle.terminate, first checks
        // it for null.
        return connection.getService(IClRunService.class);
    }

    private Optional<LaunchHandle> findLaunch(String executionId) {
        synchronized (executionsToHandles) {
            LaunchHandle handle = executionsToHandles.get(executionId);
            if (handle != null) {
                return Optional.of(handle);
            }
        }
        return Optional.empty();
    }

    
    /**
     * Casts the console client to ClConsoleService and binds the console with a callback that can
     * terminate the launch or ask whether it ended. The binding is stored on the handle so
     * terminate and launchRemoved can notify it.
     */
    private void attachLaunchToConsole(LaunchHandle launch, String consoleId) {
        connection.getService(IClConsoleServiceClient.class).thenAccept(client -> {
            ClConsoleService clClient = (ClConsoleService) client;
            ClConsoleService.ConsoleBindingHandle binding = clClient.bindConsole(consoleId, new ClConsoleService.ConsoleBindingCallback() {
                
                @Override
                public void terminate() {
                    launch.terminate();
                }
                
                @Override
                public boolean isTerminated() {
                    return launch.launch.isTerminated();
                }
            });
            
            launch.console = binding;
        });
    }       

    private void notifyRejected() {
        // The dialog is posted to the UI thread because launch may be called from another thread.
        Display.getDefault().asyncExec(() -> MessageDialog.openWarning(PlatformUIUtil.getActiveShell(),
                "Launch Not Authorized",
                "You are not authorized by the host to trigger remote invocations of launches."));
    }
}
