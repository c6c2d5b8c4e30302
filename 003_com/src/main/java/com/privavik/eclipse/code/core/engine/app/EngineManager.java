/*
 * Starts, restarts and stops an external engine whose implementation and startup processor come
 * from two extension points. initialize and restart each stop a running engine first, then call
 * run(), which loads both parts through init(), runs the startup processor, sets the port and
 * starts the engine. The engine field is shared state: stop() always clears it, so the next init()
 * builds fresh instances from the registry. initialize can also archive extension folders older
 * than known minimum versions and keep their ids for a later caller to reinstall.
 */
package com.privavik.eclipse.code.core.engine.app;

import com.privavik.eclipse.code.common.util.PlatformUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.ExtensionDescriptor;
import com.privavik.eclipse.code.core.ExtensionsUtil;
import com.privavik.eclipse.code.core.MigrateExtensionsHelper;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.core.performance.PerformanceMonitor;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class EngineManager {

    private static final String EXTENSION_ID = "com.privavik.eclipse.code.core.embeddedEngine";
    private static final String STARTUP_EXTENSION_ID = "com.privavik.eclipse.code.core.engineStartupProcessor";
    private static final String NAME = "CodeMix Engine";
    private static final String APPLICATION_NAME = "codemix-engine";
    private static final String DATA_FOLDER_NAME = ".codemix";
    /**
     * Read with Boolean.getBoolean, so the outdated-extension scan in initialize runs only when
     * this system property is "true", in any letter case.
     */
    private static final boolean ALWAYS_CHECK_FOR_PROBEMATIC_EXTENSIONS = Boolean.getBoolean("codemix.always.check.problematic.extensions");

    private static final String PREF_ENABLE_PERFORMANCE_MONITOR = "enable.codemix.performance.monitor";

    private static EngineManager instance;

    /**
     * Maps an extension id to the lowest version treated as compatible. Installed versions
     * strictly below it are archived by checkForProblematicExtensions.
     */
    private static Map<String, String> problematicExtensionsLowerThan = new HashMap<>();

    static {
        problematicExtensionsLowerThan.put("felixfbecker.php-debug", "1.13.0");
        problematicExtensionsLowerThan.put("felixfbecker.php-intellisense", "2.3.10");
    }

    private IEngine engine;
    private IEngineStartupProcessor startupProcessor;
    /**
     * Ids archived by the last scan that moved something. Null until then, and null again after
     * getAndClearProblematicExtensionsToReinstall.
     */
    private Set<String> problematicExtensionsToReinstall;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static EngineManager getManager() {
        if (instance == null) {
            instance = new EngineManager();
        }
        return instance;
    }

    /**
     * Returns true at once in the dev environment, skipping migration, startup and the performance
     * monitor. Otherwise it returns false if stopping a running engine fails or the extensions
     * cannot be loaded, and in that case nothing is started.
     */
    public boolean initialize(final int port, final IProgressMonitor monitor) {
        if (CodeCore.isDevEnv()) {
            return true;
        }
		MigrateExtensionsHelper.migrateNow();
        if (ALWAYS_CHECK_FOR_PROBEMATIC_EXTENSIONS) {
            checkForProblematicExtensions();
        }
        boolean status = true;
        boolean trackSuccessOnUpdate = false;
        CodeCore.debug("[Engine Start] Starting CodeMix Engine bootstrap");
        // isRunning() itself calls init(), so the engine is loaded from the registry here, before
        // any stop.
        if (isRunning()) {
            CodeCore.debug("[Engine Start] running: true");
            status = stop();
            CodeCore.debug("[Engine Start] stopped: " + status);
        } else {
            CodeCore.debug("[Engine Start] running: false");
        }
        // stop() cleared the engine, so init() here loads new instances. cleanWorkspace and the
        // STARTING notice both happen before run.
        if (status && init()) {
            engine.cleanWorkspace();
            EngineService.getEngine().stateChanged(EngineState.STARTING);
            CodeCore.debug("[Engine Start] starting: " + status);
			status = run(port, monitor);
            CodeCore.debug("[Engine Start] started: " + status);
            if (status) {
                CodeCore.getDefault().log("CodeMix Engine engine has been started", IStatus.INFO);
            }
            if (trackSuccessOnUpdate) {
                if (status) {
                    // Checks the state as a system job 60 seconds later. CONNECTED or RESTARTING
                    // records success, and any other state records both error metrics.
                    Job j = new Job("Check Update Success") {

                        @Override
                        protected IStatus run(IProgressMonitor monitor) {
                            switch (EngineService.getEngine().getCurrentState()) {
                            case CONNECTED:
                            case RESTARTING:
                                CodeMetricsProvider.record(CodeMetricAction.ENGINE$UPDATE$SUCCESS);
                                break;
                            default:
                                CodeMetricsProvider.record(CodeMetricAction.ENGINE$UPDATE$ERROR);
                                CodeMetricsProvider.record(CodeMetricAction.ENGINE$UPDATE$ERROR$LAUNCH);
                                break;
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    j.setSystem(true);
                    j.schedule(60000);
                } else {
                    CodeMetricsProvider.record(CodeMetricAction.ENGINE$UPDATE$ERROR);
                    CodeMetricsProvider.record(CodeMetricAction.ENGINE$UPDATE$ERROR$LAUNCH);
                }
            }
        }
        CodeCore.debug("[Engine Start] CodeMix Engine bootstrap finished: " + status);
        // Runs whatever the start status is, including after a failed start.
        if (shouldStartPerformanceMonitor()) {
            PerformanceMonitor.getInstance().start();
        }
        return status;
    }

    private boolean shouldStartPerformanceMonitor() {
        // Off by default on Linux and on elsewhere. Only the exact string "true" enables it, so
        // "TRUE" or "yes" leave it off.
        String defaultValue = PlatformUtil.isLinuxPlatform() ? "false" : "true";
        return "true".equals(System.getProperty(PREF_ENABLE_PERFORMANCE_MONITOR, defaultValue));
    }

    /**
     * Unlike initialize, this skips migration, the extension scan, cleanWorkspace and the
     * EngineService notice. Instead, each given handler is told STARTING. stateHandlers must not
     * be null; an empty array notifies no one.
     */
    public boolean restart(final int port, IEngineStateHandler[] stateHandlers, final IProgressMonitor monitor) {
        if (CodeCore.isDevEnv()) {
            CodeCore.debug("[Engine Restart] In Dev Env Mode");
            return true;
        }
        boolean status= true;
        CodeCore.debug("[Engine Restart] Restarting CodeMix Engine");
        if (isRunning()) {
            CodeCore.debug("[Engine Restart] running: true");
            status = stop();
            CodeCore.debug("[Engine Restart] stopped: " + status);
        } else {
            CodeCore.debug("[Engine Restart] running: false");
        }
        if (status) {
            for (IEngineStateHandler h : stateHandlers) {
                h.onEngineStateChange(EngineState.STARTING);
            }
            CodeCore.debug("[Engine Restart] starting: " + status);
            status = run(port, monitor);
            CodeCore.debug("[Engine Restart] started: " + status);
        }
        CodeCore.debug("[Engine Restart] CodeMix Engine bootstrap finished: " + status);
        return status;
    }

    /**
     * Short-circuits to false when no engine is loaded, without touching the registry. The finally
     * block clears the engine even if its stop fails or throws, so the next init() creates a fresh
     * instance.
     */
    public boolean stop() {
        try {
            return engine != null && init() && engine.stop();
        } finally {
            engine = null;
        }
    }

    public static String getName() {
        return NAME;
    }

    public static String getApplicationName() {
        return APPLICATION_NAME;
    }

    public static String getDataFolderName() {
        return System.getProperty("codemix.data.dirname", DATA_FOLDER_NAME);
    }

    public CompletableFuture<String> getEngineStatus() {
        // Does not call init(). A manager that never loaded an engine, or was just stopped,
        // returns the fixed not-running message instead of querying.
        if (engine != null && engine.isRunning()) {
            return engine.getStatus();
        } else {
            return CompletableFuture
                    .completedFuture("Could not acquire engine status information: Engine is not running.");
        }
    }

    /**
     * The startup processor's returned status is ignored, and the start goes ahead either way.
     * Returns false only when init() fails; otherwise it returns whatever the engine's run
     * returns.
     */
    private boolean run(int port, IProgressMonitor monitor) {
        if (init()) {
            // Can be null here when an engine was loaded earlier but no startup processor was,
            // because init() then returns true without reloading.
            if (startupProcessor != null) {
                startupProcessor.process();
            } else {
                CodeCore.getDefault().log("No engine startup processor");
            }
            monitor.beginTask("Starting CodeMix Engine...", IProgressMonitor.UNKNOWN);
            engine.setPort(port);
            return engine.run();
        }
        return false;
    }

    private boolean isRunning() {
        if (init() && engine.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     * Example: a folder whose descriptor names a mapped extension at version 1.12.0, against a
     * threshold of 1.13.0, compares below zero, so it is archived and its id recorded. A version
     * of 1.13.0 or higher, an unknown name, a missing version or a comparison error keeps the
     * folder.
     */
    private void checkForProblematicExtensions() {
        File extensionsDir = CodeCore.getEngineExtensionsLocation();
        if (extensionsDir.isDirectory()) {
            Set<String> idsToReinstall = new HashSet<>();
            // The filter both selects folders and fills idsToReinstall as a side effect, so the
            // set matches exactly the folders accepted.
            File[] directoriesToArchive = extensionsDir.listFiles(f -> {
                if (f.isDirectory()) {
                    ExtensionDescriptor extDescriptor = ExtensionsUtil.getExtensionDescriptor(f.getName());
                    if (extDescriptor != null && extDescriptor.getName() != null) {
                        String match = problematicExtensionsLowerThan.get(extDescriptor.getName());
                        if (match != null && extDescriptor.getVersion() != null) {
                            try {
                                if (extDescriptor.getVersion().compareTo(new Semver(match)) >= 0) {
                                    return false;
                                }
                                idsToReinstall.add(extDescriptor.getName());
                                return true;
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                return false;
            });
            // listFiles returns null on an I/O error, which is treated like finding nothing. The
            // stored id set is then left unchanged.
            if (directoriesToArchive != null && directoriesToArchive.length > 0) {
                File legacyDir = new File(CodeCore.getCoreStorageLocation(), "extensions-legacy");
                legacyDir.mkdirs();
                for (File next : directoriesToArchive) {
                    File target = new File(legacyDir, next.getName());
                    try {
                        // An existing archived copy is kept and the newer folder is deleted
                        // instead, because moveDirectory throws when the destination already
                        // exists.
                        if (target.exists()) {
                            FileUtils.deleteDirectory(next);
                        } else {
                            FileUtils.moveDirectory(next, target);
                        }
                    } catch (Exception e) {
                        CodeCore.debug("Unable to problematic extension version from " + next + ": " + e);
                    }
                }
                CodeCore.getDefault()
                        .log("Extensions with known compatibility issues with this version of the CodeMix Engine"
                                + " have been moved away " + idsToReinstall + "; the old versions of extensions can be"
                                + " found at " + legacyDir + " and new versions will automatically be installed.",
                                IStatus.INFO);
                problematicExtensionsToReinstall = idsToReinstall;
            }
        }
    }

    /**
     * Loads only while engine is null. Each registered contribution is instantiated in turn, so
     * the last one that succeeds wins, and creation failures are logged and skipped. Returns false
     * if either part is still missing, but once an engine exists, later calls return true even
     * with no startup processor.
     */
    private boolean init() {
        if (engine == null) {
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor(EXTENSION_ID)) {
                try {
                    engine = (IEngine) element.createExecutableExtension("class");
                } catch (CoreException e) {
                    CodeCore.getDefault().log(e);
                }
            }

            for (IConfigurationElement element : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor(STARTUP_EXTENSION_ID)) {
                try {
                    startupProcessor = (IEngineStartupProcessor) element.createExecutableExtension("class");
                } catch (CoreException e) {
                    CodeCore.getDefault().log(e);
                }
            }

            if (engine == null || startupProcessor == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Hands the ids to one caller and resets the field, so a second call returns null until
     * another scan archives something.
     */
    public Set<String> getAndClearProblematicExtensionsToReinstall() {
        Set<String> result = problematicExtensionsToReinstall;
        problematicExtensionsToReinstall = null;
        return result;
    }

}
