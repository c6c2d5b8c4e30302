/*
 * Mirrors the workspace's non-test Eclipse launch configurations and their launches into the
 * shared session. Each configuration gets a RunDefinition that pairs the local
 * ILaunchConfiguration with a session RunConfig under a string id. connect resets state, registers
 * this object as launch and launch-configuration listener, and snapshots the existing
 * configurations. After that, configuration events and launch start and end are reported to
 * IRunEventService. start and stop let the session launch a configuration by id or terminate an
 * execution by id. Test configurations and test launches are handed to TestsManager instead.
 */
package com.privavik.eclipse.codetogether.run;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IRunEventService;
import com.privavik.eclipse.codetogether.apis.structs.RunConfig;
import com.privavik.eclipse.codetogether.test.TestsManager;
import com.privavik.eclipse.codetogether.utils.LaunchesListenerAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

@SuppressWarnings("restriction")
public class RunManager extends LaunchesListenerAdapter implements ILaunchConfigurationListener {

    private static RunManager instance;
    private final ILaunchManager launchManager;

    /**
     * Creates the single instance on the first call; every later call returns that same object.
     */
    public static RunManager getInstance() {
        if (instance == null) {
            instance = new RunManager();
        }
        return instance;
    }

    /**
     * Each definition takes its id from a static counter at construction, and connect does not
     * reset that counter. Example: three configurations at the first connect get ids "0", "1" and
     * "2", and after a reconnect the same three get "3", "4" and "5".
     */
    private static class RunDefinition {
        public final String id = String.valueOf(nextId++);

        public RunConfig sessionConfig;
        public ILaunchConfiguration localConfig;

        private static int nextId = 0;
    }

    // maps run config id to local and session representations of a run config
    private final Map<String, RunDefinition> runDefinitions = new HashMap<>();

    // maps execution id to its launch
    private final Map<String, ILaunch> executions = new HashMap<>();
    /**
     * Counter for execution ids, turned into the string keys of executions. connect resets it to
     * 0.
     */
    private long executionId = 0;

    private IBackendConnection connection;

    private RunManager() {
        this.launchManager = DebugPlugin.getDefault().getLaunchManager();
    }

    /**
     * Registers a definition for the new configuration, then announces its RunConfig with
     * configAdded, but only while a connection is set.
     */
    @Override
    public void launchConfigurationAdded(ILaunchConfiguration config) {
        if (TestsManager.getInstance().isTest(config)) {
            return;
        }
        RunDefinition runInstance = createRunInstance(config);
        if (isConnected()) {
            getRunEventService().thenAccept(service -> {
                service.configAdded(runInstance.sessionConfig);
            });
        }
    }

    /**
     * Only configurations already registered, matched by equals, are reported; the stored
     * RunConfig object is what gets sent.
     */
    @Override
    public void launchConfigurationChanged(ILaunchConfiguration config) {
        if (TestsManager.getInstance().isTest(config)) {
            return;
        }
        Optional<RunDefinition> runInstanceOptional = findRunInstance(config);
        if (runInstanceOptional.isPresent()) {
            RunDefinition runInstance = runInstanceOptional.get();
            if (isConnected()) {
                getRunEventService().thenAccept(service -> {
                    service.configChanged(runInstance.sessionConfig);
                });
            }
        }
    }

    @Override
    public void launchConfigurationRemoved(ILaunchConfiguration config) {
        if (TestsManager.getInstance().isTest(config)) {
            return;
        }
        Optional<RunDefinition> runInstanceOptional = findRunInstance(config);
        if (runInstanceOptional.isPresent()) {
            RunDefinition runInstance = runInstanceOptional.get();
            // The local entry is dropped whether or not a connection exists; only the notification
            // depends on isConnected.
            runDefinitions.remove(runInstance.id);
            if (isConnected()) {
                getRunEventService().thenAccept(service -> {
                    service.configRemoved(runInstance.sessionConfig.id);
                });
            }
        }
    }

    /**
     * Every definition whose local configuration equals the launch's configuration gets its own
     * new execution id and a started event. Example: the first matching launch after connect is
     * keyed "0", the next "1".
     */
    @Override
    public void launchesAdded(ILaunch[] launches) {
        for (ILaunch launch : launches) {
            if (!TestsManager.getInstance().isTest(launch)) {
                for (RunDefinition def : runDefinitions.values()) {
                    if (def.localConfig.equals(launch.getLaunchConfiguration())) {
                        String executionId = String.valueOf(this.executionId++);
                        // Writes take the same lock on executions as stop, isExecutionRunning,
                        // getExecutionId and optionallyBindExecutionIdFor.
                        synchronized (executions) {
                            this.executions.put(executionId, launch);
                        }
                        getRunEventService().thenAccept(service -> {
                            service.started(executionId, def.sessionConfig.id);
                        });
                    }
                }
            } else {
                TestsManager.getInstance().launched(launch);
            }
        }
    }

    /**
     * A terminated launch is found by identity in executions and reported as ended. Its entry
     * stays in the map, so isExecutionRunning later reports false through isTerminated.
     */
    @Override
    public void launchesTerminated(ILaunch[] launches) {
        for (ILaunch launch : launches) {
            if (TestsManager.getInstance().isTest(launch)) {
                TestsManager.getInstance().finished(launch);
            } else {
                getExecutionId(launch).ifPresent(id -> {
                    getRunEventService().thenAccept(service -> {
                        service.ended(id);
                    });
                });
            }
        }
    }

    /**
     * State is reset before the listeners are registered. Existing configurations get definitions
     * without any configAdded event; the session reads them through getRunConfigs. If
     * getLaunchConfigurations fails, the error is logged and no definitions are built.
     */
    public void connect(IBackendConnection connection) {
        this.connection = connection;
        this.runDefinitions.clear();
        this.executions.clear();
        this.executionId = 0;
        this.launchManager.addLaunchListener(this);
        this.launchManager.addLaunchConfigurationListener(this);
        try {
            for (ILaunchConfiguration config : this.launchManager.getLaunchConfigurations()) {
                if (!TestsManager.getInstance().isTest(config)) {
                    createRunInstance(config);
                }
            }
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * The connection is cleared before the listeners are removed. executionId is not reset here,
     * but connect resets it.
     */
    public void disconnect() {
        this.connection = null;
        this.runDefinitions.clear();
        this.executions.clear();
        this.launchManager.removeLaunchListener(this);
        this.launchManager.removeLaunchConfigurationListener(this);
    }

    /**
     * Returns an already completed future holding a snapshot of all registered RunConfigs, in the
     * HashMap's iteration order.
     */
    public CompletableFuture<RunConfig[]> getRunConfigs() {
        return CompletableFuture.completedFuture(this.runDefinitions.values().stream().map(runInstance -> {
            return runInstance.sessionConfig;
        }).toArray(RunConfig[]::new));
    }

    /**
     * An unknown config id is ignored. The launch runs in run mode without a prior build and is
     * registered with the launch manager, which triggers launchesAdded and so assigns the
     * execution id.
     */
    public void start(String configId) {
        RunDefinition runInstance = this.runDefinitions.get(configId);
        if (runInstance == null) {
            return;
        }
        try {
            runInstance.localConfig.launch(ILaunchManager.RUN_MODE, new NullProgressMonitor(), false, true);
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }
    }

    /**
     * The lookup holds the lock, but terminate runs after the lock is released. An unknown id does
     * nothing.
     */
    public void stop(String executionId) {
        ILaunch l;
        synchronized (executions) {
            l = this.executions.get(executionId);
        }
        if (l != null) {
            try {
                l.terminate();
            } catch (DebugException e) {
                // ignore
            }
        }
    }

    /**
     * Linear scan comparing launches by reference, not equals.
     */
    private Optional<String> getExecutionId(ILaunch launch) {
        synchronized (executions) {
        for (Map.Entry<String, ILaunch> next : this.executions.entrySet()) {
            if (launch == next.getValue()) {
                return Optional.of(next.getKey());
            }

        }
        }
        return Optional.empty();
    }

    /**
     * An unknown execution id counts as not running.
     */
    public boolean isExecutionRunning(String executionId) {
        ILaunch l;
        synchronized (executions) {
            l = this.executions.get(executionId);
        }
        if (l != null) {
            return !l.isTerminated();
        } else {
            return false;
        }
    }

    private boolean isConnected() {
        if (this.connection != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Dereferences connection without checking it, so callers must only use it while connected.
     */
    private CompletableFuture<IRunEventService> getRunEventService() {
        return this.connection.getService(IRunEventService.class);
    }

    /**
     * Builds "type - name". Example: type "Java Application" and configuration "Main" give "Java
     * Application - Main". If the type lookup fails, the bare configuration name is kept.
     */
    private String createRunName(ILaunchConfiguration config) {
        String runName = config.getName();
        try {
            runName = config.getType().getName() + " - " + runName; //$NON-NLS-1$
        } catch (CoreException e) {
            CodeTogetherCore.log(e);
        }
        return runName;
    }

    /**
     * The session RunConfig reuses the definition's id, so the map key, RunDefinition.id and
     * RunConfig.id all match.
     */
    private RunDefinition createRunInstance(ILaunchConfiguration config) {
        String name = createRunName(config);
        RunDefinition runInstance = new RunDefinition();
        runInstance.localConfig = config;
        runInstance.sessionConfig = new RunConfig();
        runInstance.sessionConfig.id = runInstance.id;
        runInstance.sessionConfig.name = name;
        runInstance.sessionConfig.type = RunConfig.RunType.LAUNCH;
        runDefinitions.put(runInstance.id, runInstance);
        return runInstance;
    }

    /**
     * Matches by equals and returns the first hit in HashMap order.
     */
    private Optional<RunDefinition> findRunInstance(ILaunchConfiguration config) {
        return this.runDefinitions.values().stream().filter(runInstance -> runInstance.localConfig.equals(config))
                .findFirst();
    }

    /**
     * Called when a process console appears. It scans every launch that owns the given process.
     * For a non-test launch, the first execution id mapped to that launch is bound to the console;
     * a test launch is passed to TestsManager. If no execution id maps to the launch, nothing is
     * sent. The whole scan holds the executions lock.
     */
    public void optionallyBindExecutionIdFor(IProcess process, String consoleId) {
        synchronized (executions) {
            for (ILaunch launch : launchManager.getLaunches()) {
                IProcess[] processes = launch.getProcesses();
                if (processes != null && Arrays.asList(processes).contains(process)) {
                    if (!TestsManager.getInstance().isTest(launch)) {
                        for (Map.Entry<String, ILaunch> next : executions.entrySet()) {
                            if (next.getValue() == launch) {
                                getRunEventService().thenAccept(service -> {
                                    service.bindConsole(next.getKey(), consoleId);
                                });
                                // Stops at the first execution id for this launch, so each console
                                // is bound at most once per owning launch.
                                break;
                            }
                        }
                    } else {
                        TestsManager.getInstance().bindExecutionFor(launch, consoleId);
                    }
                }
            }
        }
    }

}
