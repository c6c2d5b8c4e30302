/*
 * Manages editor extensions through an engine. A background job loads the extension catalog from a
 * local file, the network or an on-disk cache into three futures. A download job fetches queued
 * archives into a cache folder and passes each one to an install job, which installs one file per
 * run and then queues any missing dependencies for download. Installed extensions are fetched from
 * the engine and cached, then compared with the catalog to mark updates, auto-install newer
 * versions on the first check and disable flagged entries once. Listeners hear of start, install,
 * uninstall, failure and idle events, and install, uninstall and download requests first need the
 * extensions directory lock.
 */
package com.privavik.eclipse.code.core.extensions;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.FastProgressMonitor;
import com.privavik.eclipse.code.core.common.PrivavikCoreException;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.SettingsToChange;
import com.privavik.eclipse.code.core.metrics.CodeExtensionsMetricsProvider;
import com.privavik.eclipse.code.core.util.CombiningProgressMonitor;
import com.vdurmont.semver4j.Semver;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.httpclient.HttpException;
import org.apache.commons.io.IOUtils;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.json.simple.JSONObject;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Single instance reached through getInstance. The constructor starts the catalog load as soon as
 * the class initialises, so the catalog futures may still be pending when first used. Callers that
 * join them block until the load finishes or finally fails.
 */
public class ExtensionsService {

    /**
     * The extension manifest file name is version-number specific
     */
    private static final String EXTENSIONS_JSON = "extensions.1.40.1.json";
    /**
     * MessageFormat pattern. configurePacks fills it as intellisense.settings.configured and
     * stores it in workspace-scoped preferences, so a settings change is applied only once.
     */
    private static final String PREF_EXTENSION_SETTINGS_CONFIGURED = "{0}.settings.configured";
    /**
     * Holds the comma-joined set of seen tutorial keys, each key being a pack id followed directly
     * by a tutorial id.
     */
    private static final String PREF_CODEMIX_TUTORIALS_SEEN = "codemix.tutorials.seen";

    /**
     * Name of the cached copy of the last manifest that loaded, kept in the core storage cache
     * folder. It is read only when a later load fails.
     */
    private static final String EXTENSIONS_CACHE_FILE = "extensions.1.40.1.json";

    /**
     * URL with location of extension repository configured as system property
     * with fallback for using the built in if there isn't one configured
     */
    public static final String EXTENSIONS_URL = System.getProperty("codemix.extensions.url",
            "https://downloads.vendor.example/downloads/codemix/extensions/");
    /**
     * Built once when the class initialises from the base URL, so setting the system property
     * afterwards changes neither value.
     */
    private static final String EXTENSIONS_JSON_URL = EXTENSIONS_URL + EXTENSIONS_JSON;
    public static final String EXTENSIONS_PACK_URL = "https://www.vendor.example/products/codemix/extension-packs/";
    /**
     * Web search URL whose {0} placeholder receives a dependency id in findInBrowser.
     */
    public static final String SEARCH_EXTENSION_URL = "https://www.google.com/search?q={0}+code+extension";

    /**
     * Preference keys for the HTTP validators of the last manifest download.
     * downloadExtensionsManifest writes them on each 200 response and removes a key when the
     * server sent no such header.
     */
    private static final String PREF_DOWNLOAD_MODIFIED_DATE = "extensions.manifest.download.modified-date";
    private static final String PREF_DOWNLOAD_ETAG = "extensions.manifest.download.etag";

    /**
     * The raw manifest body is kept in preferences so that a 304 Not Modified response can still
     * return content.
     */
    private static final String PREF_LAST_MANIFEST_JSON = "extensions.last.manifest.json";
    /**
     * MessageFormat pattern keyed by lowercase publisher.name, e.g.
     * extensions.should.disable.once.acme.tool. An absent key reads as true, so a catalog entry
     * flagged disable-once is disabled the first time it is seen, after which the key is set to
     * false.
     */
    private static final String PREF_SHOULD_DISABLE_ONCE_EXTENSION = "extensions.should.disable.once.{0}";

    /**
     * Default listener, added by the constructor before the catalog job starts. It keeps the
     * disable-once preferences in step with installs and uninstalls, and it resets the shared
     * progress monitors when a management run ends.
     */
    private class ExtensionsListener implements IExtensionsListener {

        @Override
        public void extensionsInstallFailed(String message) {
            // Handle failed extension installations here if no dialog was shown
            // for this event
        }

        @Override
        public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {
            for (InstalledExtension next : uninstalledExt) {
                try {
                    // Re-arms disable-once for each removed extension, flushing after each entry.
                    // A failure for one id is logged, and the loop goes on with the rest.
                    prefs.putBoolean(
                            MessageFormat.format(PREF_SHOULD_DISABLE_ONCE_EXTENSION, next.getId().toLowerCase()),
                            true);
                    prefs.flush();
                } catch (Exception e) {
                    CodeCore.getDefault().log(e);
                }
            }
        }

        @Override
        public void extensionsInstalled(InstalledExtension extension) {
            // Extensions added by the install job are enabled at once and exempted from
            // disable-once, so the next catalog check does not disable what was just installed.
            enableExtension(extension);
            avoidDisableOnce(extension.getId());
        }

        @Override
        public void extensionsUninstallFailed(List<InstalledExtension> failed) {
            // Handle failed extension uninstallations here if no dialog was
            // shown
            // for this event
        }

        @Override
        public void extensionsInstallStarted(List<String> extensionIDs) {
            // Handle installation start by extension ID here if no dialog was
            // shown for this event
        }

        @Override
        public void extensionsManagementStarting() {
            // Handle installation start here if no dialog was shown for this
            // event
        }

        @Override
        public void extensionsManagementEnded() {
            // Handle idle state here if no dialog was shown for this event
            downloadInstallProgressMonitors.clear();
        }

    }

    /**
     * Installs queued archive files through the engine, one per run, and reschedules itself while
     * work remains. Installs are serialised because an Eclipse job instance never runs
     * concurrently with itself.
     */
    public class InstallExtensionsJob extends Job {

        /**
         * Pairs the id used for duplicate checks with the archive to install. The id is
         * publisher.name when the archive comes from the download job, and the file name when it
         * comes from installExtension.
         */
        public class InstallWork {
            String id;
            File file;

            public InstallWork(String id, File file) {
                this.id = id;
                this.file = file;
            }

        }

        /**
         * Scale of the install progress task. The helper progress job moves worked toward this
         * value.
         */
        private static final int TOTAL_INSTALL_WORK = 100;
        private List<InstallWork> queue = new ArrayList<>();
        /**
         * Archives to delete once their install attempt completes, matched by File equality.
         */
        private List<File> toDelete = new ArrayList<>();

        /**
         * Shared with the inner progress job. It is reset to 1 before each install and forced to
         * 100 when the engine call returns or fails.
         */
        private double worked = 1d;

        public InstallExtensionsJob() {
            super("Install Extension");
        }

        public void addToInstall(String artifactID, File toInstall, boolean delete) {
            addToInstall(artifactID, toInstall, delete, 0);
        }

        /**
         * Adds the item and schedules the job under the queue lock, so a run that drains the queue
         * cannot miss an item. The delay is in milliseconds and is used to back off after an
         * engine restart.
         */
        public void addToInstall(String artifactID, File toInstall, boolean delete, int delay) {
            synchronized (queue) {
                queue.add(new InstallWork(artifactID, toInstall));
                if (delete) {
                    toDelete.add(toInstall);
                }
                schedule(delay);
            }
        }

        @Override
        protected IStatus run(IProgressMonitor mon) {
            // While the engine restarts or is not ready, nothing is dequeued and the job retries
            // in two seconds. These early returns come before the try, so they skip the finally
            // block: no monitor tick and no idle event.
            if (EngineState.RESTARTING.equals(EngineService.getEngine().getCurrentState())) {
                schedule(2000);
                return Status.OK_STATUS;
            }
            if (!EngineService.getEngine().isReady()) {
                schedule(2000);
                return Status.OK_STATUS;
            }
            try {
                InstallWork installWork;
                // Exactly one work item is taken per run. The skip paths and the normal end
                // reschedule the job when more items remain.
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        return Status.OK_STATUS;
                    }
                    installWork = queue.remove(0);
                }
                final File install = installWork.file;
                Set<IProgressMonitor> monitors = new HashSet<>();
                monitors.add(mon);
                // Wraps the job's own monitor, the only one in the set, so that install progress
                // goes through a single combining monitor.
                CombiningProgressMonitor monitor = new CombiningProgressMonitor(
                        monitors.toArray(new IProgressMonitor[monitors.size()]));
                monitor.beginTask("Installing " + install.getName(), TOTAL_INSTALL_WORK);
                try {
                    // Archives that an earlier attempt reported as incompatible are skipped by
                    // file name without calling the engine.
                    if (incompatible.contains(install.getName())) {
                        synchronized (queue) {
                            if (!queue.isEmpty()) {
                                schedule();
                            }
                        }
                        return Status.OK_STATUS;
                    }

                    boolean alreadyProcessed = false;
                    // prevent installing a single extension twice
                    synchronized (recentlyInstalled) {
                        alreadyProcessed = recentlyInstalled.contains(installWork.id.toLowerCase());
                        if (alreadyProcessed == false) {
                            recentlyInstalled.add(installWork.id.toLowerCase());
                        }
                    }
                    if (alreadyProcessed) {
                        synchronized (queue) {
                            if (!queue.isEmpty()) {
                                schedule();
                            }
                        }
                        return Status.OK_STATUS;
                    }

                    // Snapshot taken before installing. The difference with a fresh list
                    // afterwards gives whatever this install added.
                    Set<InstalledExtension> oldExtensions = getInstalledExtensions(false).join();
                    CodeCore.getDefault().log("Installing " + install.getName(), IStatus.INFO);

                    long progressInterval = 500;
                    long fileSize = install.length();

                    // share of the remaining work reported per progress step,
                    // smaller for larger files and capped at 0.2
                    double multiplierMath = 40000000d / fileSize * 0.04;
                    // Worked numbers: a 40,000,000-byte file gives 40000000 / 40000000 * 0.04 =
                    // 0.04. An 80,000,000-byte file gives 0.02. A 4,000,000-byte file gives 0.4,
                    // which is capped here to 0.2. An empty file divides by zero to infinity and
                    // is capped the same way.
                    if (multiplierMath > 0.2d) {
                        multiplierMath = 0.2d;
                    }
                    final double multiplier = multiplierMath;

                    Job progressJob = new Job("Installation Progress") {

                        @Override
                        protected IStatus run(IProgressMonitor notUsed) {
                            // Each tick reports a share of what is left, so progress slows as it
                            // nears 100 and never gets there on its own. With a multiplier of 0.2
                            // and worked starting at 1, the first tick adds 19.8 (worked 20.8) and
                            // the second adds 15.84 (worked 36.64). The job reschedules every 500
                            // ms until it is cancelled after the engine call.
                            long scheduleIn = progressInterval;
                            // report a fraction of the remaining work
                            double toReport = (TOTAL_INSTALL_WORK - worked) * multiplier;
                            worked += toReport;
                            monitor.internalWorked(toReport);
                            if (worked < TOTAL_INSTALL_WORK) {
                                schedule(scheduleIn);
                            }
                            return Status.OK_STATUS;
                        };

                    };
                    // Reset before scheduling, so the new install's progress starts from 1 rather
                    // than the 100 left by the previous install.
                    worked = 1d;
                    progressJob.setSystem(true);
                    progressJob.schedule(100);
                    // here we block until installation is done
                    InstallResult installResult;
                    // Waits up to DEFAULT_TIMEOUT minutes. On timeout or failure the id is
                    // released from recentlyInstalled so a later request can retry, and the
                    // rethrown exception becomes an ERROR status in the outer catch.
                    try {
                        installResult = EngineService.getEngine()
                                .installExtension(install.getAbsolutePath())
                                .get(DEFAULT_TIMEOUT, TimeUnit.MINUTES);
                    } catch (Exception e) {
                        synchronized (recentlyInstalled) {
                            recentlyInstalled.remove(installWork.id.toLowerCase());
                        }
                        throw e;
                    } finally {
                        // Stops the tick job whatever the outcome. Setting worked to the total
                        // means a tick that still runs reports zero and does not reschedule.
                        progressJob.cancel();
                        worked = TOTAL_INSTALL_WORK;
                    }

                    // A null result while the engine is restarting means the install did not
                    // happen. The item is queued again with a two-second delay and the same delete
                    // flag, and the archive stays on disk.
                    if (installResult == null && EngineState.RESTARTING
                            .equals(EngineService.getEngine().getCurrentState())) {
                        /*
                         * The engine restarted while installing, so no result
                         * was returned; the installation is retried later.
                         */
                        // remove from recently installed set
                        // before retrying the installation
                        synchronized (recentlyInstalled) {
                            recentlyInstalled.remove(installWork.id.toLowerCase());
                        }
                        // reschedule the installation for later
                        addToInstall(installWork.id, install, toDelete.contains(install), 2000);
                        return Status.OK_STATUS;
                    } else {
                        // Deletion runs after both success and failure. When the file cannot be
                        // removed now, it is left for removal at JVM exit and dropped from
                        // toDelete.
                        if (toDelete.contains(install)) {
                            if (!install.delete()) {
                                install.deleteOnExit();
                                toDelete.remove(install);
                            }
                        }

                        if (installResult.isSuccess()) {
                            // Forces a fresh engine query. After removeAll, what remains is what
                            // this install added, and it is recorded for isExtensionJustInstalled.
                            Set<InstalledExtension> newExtensions = getInstalledExtensions(true).join();
                            newExtensions.removeAll(oldExtensions);
                            justInstalled.addAll(newExtensions);
                            for (InstalledExtension ext : newExtensions) {
                                for (IExtensionsListener nextListener : extensionListenersSafe()) {
                                    nextListener.extensionsInstalled(ext);
                                }

                                /*
                                 * check if there are any dependencies that need
                                 * to get downloaded, and if there are, add to
                                 * download queue
                                 */
                                List<String> dependencies = ext.getExtensionDependencies();
                                // Some dependencies are skipped: those already installed (matched
                                // by publisher.name prefix) and those already auto-queued since
                                // the last uninstall cleared that set. The rest are lowercased,
                                // remembered and sent to the download job, which resolves them
                                // against the catalog.
                                if (dependencies != null && !dependencies.isEmpty()) {
                                    List<String> missing = new ArrayList<>();
                                    for (String next : dependencies) {
                                        if (getInstalledExtensionById(next, false) == null) {
                                            if (dependenciesAutoDownloaded.contains(next.toLowerCase()) == false) {
                                                missing.add(next.toLowerCase());
                                            }
                                        }
                                    }
                                    if (missing.isEmpty() == false) {
                                        dependenciesAutoDownloaded.addAll(missing);
                                        downloadExtensionsJob.addToDownload(missing);
                                    }
                                }
                            }
                        } else {
                            // A failed install frees the id so that the same extension can be
                            // requested again.
                            synchronized (recentlyInstalled) {
                                recentlyInstalled.remove(installWork.id.toLowerCase());
                            }
                            String errorMessage = installResult.getErrorMessage();
                            CodeCore.getDefault().log("Error installing {0}: {1}", install.getName(), errorMessage);

                            if (errorMessage != null && !errorMessage.isEmpty()) {
                                // This message text marks the archive's file name as incompatible,
                                // so later queue entries with that file name are skipped before
                                // they reach the engine. Listeners hear only of failures that
                                // carry a message.
                                if (errorMessage.contains("is not compatible with")) {
                                    incompatible.add(install.getName());
                                }
                                for (IExtensionsListener nextListener : extensionListenersSafe()) {
                                    nextListener.extensionsInstallFailed(errorMessage);
                                }
                            }
                        }
                    }
                    // The job runs again at once when another item is waiting.
                    synchronized (queue) {
                        if (!queue.isEmpty()) {
                            schedule();
                        }
                    }
                    monitor.done();
                    return Status.OK_STATUS;
                } catch (Exception e) {
                    monitor.done();
                    return new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
                            "Installing " + install.getName() + " failed", e);
                }
            } finally {
                // Runs for every dequeue attempt, including an empty queue and skipped items, and
                // ticks each shared monitor by one. Idle is announced only when this queue is
                // empty and the download job has no work.
                downloadInstallProgressMonitors.forEach(m -> m.worked(1));
                boolean empty;
                synchronized (queue) {
                    empty = queue.isEmpty();
                }
                if (empty && !isDownloading()) {
                    notifyIdle();
                }
            }
        }

        /**
         * SLEEPING, the state after a delayed schedule, is not counted by the state check. A
         * delayed item is still in the queue, though, so the queue check below covers it.
         */
        public boolean hasWork() {
            int state = getState();
            // if we're waiting to run or actually running, we have work to do
            if (Job.WAITING == state || Job.RUNNING == state) {
                return true;
            }

            // if we're not scheduled, we still have work to do if we have
            // elements in the queue
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Exact, case-sensitive match on the queued id. The download job uses it to avoid fetching
         * something that is already waiting to install.
         */
        public boolean hasWorkFor(String artifactID) {
            synchronized (queue) {
                for (InstallWork next : queue) {
                    if (next.id.equals(artifactID)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Resolves requested ids against the catalog, downloads each archive into the cache folder and
     * hands it to the install job with deletion enabled.
     */
    public class DownloadExtensionsJob extends Job {

        /**
         * Being a set, repeated requests for the same catalog entry before a run are merged by
         * element equality.
         */
        private Set<AvailableExtension> queue = new HashSet<>();

        public DownloadExtensionsJob() {
            super("Downloading Extensions");
        }

        /**
         * Ids must already be lowercase publisher.name, because they are compared with a
         * lowercased catalog key. Ids missing from the catalog are dropped silently. join blocks
         * until the catalog loads and throws a CompletionException if loading finally failed.
         */
        public void addToDownload(List<String> toDownload) {
            synchronized (queue) {
                for (AvailableExtension availableExt : availableExtensions.join()) {
                    String id = availableExt.getProvider() + "." + availableExt.getId();
                    if (toDownload.contains(id.toLowerCase())) {
                        queue.add(availableExt);
                    }
                }
                if (!queue.isEmpty()) {
                    schedule();
                }
            }
        }

        @Override
        protected IStatus run(IProgressMonitor monitor) {
            try {
                List<AvailableExtension> toDownload;
                synchronized (queue) {
                    // The queue is copied and cleared in one locked step, so requests that arrive
                    // during the downloads start a new run.
                    toDownload = new ArrayList<>(queue);
                    queue.clear();
                }
                if (toDownload.isEmpty()) {
                    return Status.OK_STATUS;
                }
                // Shared monitors get one unit per entry. A failed download ticks here, and each
                // install attempt ticks in the install job's finally block.
                downloadInstallProgressMonitors.forEach(m -> m.beginTask("Downloading...", toDownload.size()));
                Set<IProgressMonitor> monitors = new HashSet<>();
                monitors.add(monitor);
                CombiningProgressMonitor cmon = new CombiningProgressMonitor(
                        monitors.toArray(new IProgressMonitor[monitors.size()]));
                SubMonitor mon = SubMonitor.convert(cmon, toDownload.size());
                for (AvailableExtension next : toDownload) {
                    String artifactID = next.getProvider() + '.' + next.getId();
                    // Entries already waiting to install (exact id) or recorded in
                    // recentlyInstalled (lowercase id) are skipped.
                    if (installExtensionsJob.hasWorkFor(artifactID)) {
                        continue;
                    }
                    synchronized (recentlyInstalled) {
                        if (recentlyInstalled.contains(artifactID.toLowerCase())) {
                            continue;
                        }
                    }
                    // The catalog's artifact path is resolved against the same base URL as the
                    // manifest.
                    String url = EXTENSIONS_URL + next.getArtifact();
                    try {
                        CodeCore.getDefault().log("Downloading " + url, IStatus.INFO);
                        File file = downloadArchive(mon.newChild(1), url, "Downloading " + next.getName());
                        installExtensionsJob.addToInstall(artifactID, file, true);
                    } catch (CoreException e) {
                        // A failed download still ticks the shared monitors, and the loop moves on
                        // to the next entry.
                        downloadInstallProgressMonitors.forEach(m -> m.worked(1));
                        CodeCore.getDefault().log("A problem downloading {0}", e, url);
                    }

                }
            } finally {
                // Idle is announced here only if the install job also has no work. Otherwise the
                // install job announces it once its queue drains.
                boolean empty;
                synchronized (queue) {
                    empty = queue.isEmpty();
                }
                if (empty && !isInstalling()) {
                    notifyIdle();
                }
            }

            return Status.OK_STATUS;
        }

        public boolean hasWork() {
            int state = getState();
            // if we're waiting to run or actually running, we have work to do
            if (Job.WAITING == state || Job.RUNNING == state) {
                return true;
            }

            // if we're not scheduled, we still have work to do if we have
            // elements in the queue
            synchronized (queue) {
                if (!queue.isEmpty()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * In minutes. Used as the wait for each engine install and for the first installed-extensions
     * request.
     */
    private static final int DEFAULT_TIMEOUT = 2;

    /**
     * Created eagerly, so loading this class starts the catalog job and tries to lock the
     * extensions directory.
     */
    private static ExtensionsService instance = new ExtensionsService();

    /**
     * Listeners are iterated through the snapshot from extensionListenersSafe. Monitors are
     * iterated with forEach, which the synchronized wrapper runs under its own lock.
     */
    private Set<IExtensionsListener> extensionListeners = Collections.synchronizedSet(new HashSet<>());
    private Set<IProgressMonitor> downloadInstallProgressMonitors = Collections.synchronizedSet(new HashSet<>());

    /**
     * Cache of the engine's installed list. It is null until the first successful request and
     * again after a forced refresh fails; callers receive copies.
     */
    private Set<InstalledExtension> installedExtensions;
    /**
     * Set by install, uninstall, download and successful disable. Clients read it with
     * haveExtensionsChanged and reset it with clearExtensionsChanged.
     */
    private boolean extensionsChanged = false;
    /**
     * HTTP validators kept in memory for conditional manifest requests.
     */
    private String manifestDownloadModifiedDate;
    private String manifestDownloadEtag;

    /**
     * Configuration-scope node that holds the disable-once flags, the saved manifest and the seen
     * tutorials. configurePacks uses an instance-scope node instead.
     */
    protected IEclipsePreferences prefs;

    /**
     * Each future is completed once by the catalog job: from the manifest, from the cached copy,
     * or exceptionally after the retry also fails. Until then it stays pending.
     */
    private final CompletableFuture<List<AvailableExtension>> availableExtensions = new CompletableFuture<List<AvailableExtension>>();
    private final CompletableFuture<List<AvailableExtension>> excludedBuiltInExtensions = new CompletableFuture<List<AvailableExtension>>();
    private final CompletableFuture<List<AvailablePack>> availablePacks = new CompletableFuture<List<AvailablePack>>();
    /**
     * True while the catalog job is loading. It stays true when the load ends in a retry or a
     * failure.
     */
    protected boolean readingExtensionsManifest = false;

    protected final DownloadExtensionsJob downloadExtensionsJob = new DownloadExtensionsJob();
    protected final InstallExtensionsJob installExtensionsJob = new InstallExtensionsJob();
    /**
     * Extensions added by successful installs since the last clearJustInstalled.
     */
    private Set<InstalledExtension> justInstalled = new HashSet<InstalledExtension>();
    private Job downloadJob;
    /**
     * Lowercase dependency ids already queued automatically, so each is requested at most once
     * until an uninstall clears the set.
     */
    Set<String> dependenciesAutoDownloaded = new HashSet<>();

    /**
     * Guarded by progressLock. True between markWorkStarted and notifyIdle.
     */
    protected boolean workInProgress;
    private final Object progressLock = new Object();
    /**
     * Cleared after enabled extensions are first reported, so these metrics are recorded once per
     * service instance.
     */
    private boolean shouldRecordEnabledExtensions = true;

    /**
     * Null when the lock could not be taken, which makes hasLock refuse every install, uninstall
     * and download.
     */
    private DirectoryLock extensionsDirlock;
    /**
     * Loaded lazily from preferences on the first tutorial query or mark.
     */
    private Set<String> alreadySeenTutorials;
    /**
     * Allows one delayed retry of the catalog load when neither the source nor a cached copy can
     * be used.
     */
    private boolean retryLoad = true;
    /**
     * Auto-update applies only during the first installed-extensions check that runs with a usable
     * catalog. The flag is cleared afterwards.
     */
    private boolean autoUpdateFirstCheck = CodeCore.getAutoUpdate();
    /**
     * Lowercase ids that are installed or being installed. All access synchronizes on the set
     * itself.
     */
    private Set<String> recentlyInstalled = new HashSet<>();
    /**
     * Archive file names that the engine reported as incompatible.
     */
    protected Set<String> incompatible = new HashSet<>();

    private ExtensionsService() {
        extensionListeners.add(new ExtensionsListener());
        prefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.code.core");

        downloadJob = new Job("Downloading Extensions Manifest") {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                readingExtensionsManifest = true;
                try {
                    // A system property can point at a local manifest file, used instead of the
                    // network.
                    String extManifestFile = System.getProperty("extensions.manifest.file");
                    String manifestJson = extManifestFile != null
                            ? CodeCore.readFromFile(new File(extManifestFile))
                            : downloadExtensionsManifest();
                    AvailableMetadata metadata = JsonUtil.getMetadataFromJson(manifestJson);
                    // Consumers blocked on these futures resume here. The manifest is then written
                    // to the cache for a later failed load.
                    availableExtensions.complete(metadata.getAvailableExtensions());
                    excludedBuiltInExtensions.complete(metadata.getExcludedBuiltinExtensions());
                    availablePacks.complete(metadata.getAvailablePacks());
                    readingExtensionsManifest = false;

                    saveExtensionCacheFile(manifestJson);
                } catch (Exception e) {
                    // Any failure, whether network, status or parsing, falls back first to the
                    // cached copy of the last manifest that loaded.
                    if (isCacheAvailable()) {
                        String manifestJson = CodeCore.readFromFile(getExtensionCacheFile());
                        AvailableMetadata metadata = JsonUtil.getMetadataFromJson(manifestJson);
                        availableExtensions.complete(metadata.getAvailableExtensions());
                        excludedBuiltInExtensions.complete(metadata.getExcludedBuiltinExtensions());
                        availablePacks.complete(metadata.getAvailablePacks());
                        readingExtensionsManifest = false;
                    } else {
                        // Without a cache, the first failure retries after 60 seconds. The second
                        // failure is logged and fails all three futures, so later joins throw.
                        if (retryLoad) {
                            // schedule it again
                            retryLoad = false;
                            schedule(60000);
                        } else {
                            CodeCore.getDefault().log(e);
                            availableExtensions.completeExceptionally(e);
                            excludedBuiltInExtensions.completeExceptionally(e);
                            availablePacks.completeExceptionally(e);
                        }

                    }

                }
                return Status.OK_STATUS;
            }

            // Checks the same file that saveExtensionCacheFile writes.
            private boolean isCacheAvailable() {
                return getExtensionCacheFile().exists();
            }

        };
        // Marked as a system job, so it runs as background work rather than as a user operation.
        downloadJob.setSystem(true);
        downloadJob.schedule();

        try {
            // When the lock cannot be taken, extensionsDirlock stays null. Catalog and query
            // methods still work, but changes are refused by hasLock.
            extensionsDirlock = DirectoryLock.getDirectoryLock(CodeCore.getEngineExtensionsLocation());
        } catch (DirectoryLock.LockFailedException e) {
            CodeCore.getDefault().log(e);
        }
    }

    /**
     * Resolves to the core storage location plus cache and the manifest name, inside the folder
     * that getCacheFolder returns.
     */
    private File getExtensionCacheFile() {
        IPath path = new Path(CodeCore.getCoreStorageLocation().getAbsolutePath()).append("cache")
                .append(EXTENSIONS_CACHE_FILE);
        return new File(path.toOSString());
    }

    /**
     * Overwrites the cached copy. Write failures are ignored because the cache is only a fallback.
     */
    protected void saveExtensionCacheFile(String manifestJson) {
        BufferedWriter writer = null;
        try {
            getExtensionCacheFile().getParentFile().mkdirs();
            writer = new BufferedWriter(new FileWriter(getExtensionCacheFile(), false));
            writer.write(manifestJson);
            writer.close();
        } catch (IOException e) {
            // ignore, could not write the cache file
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Performs a conditional GET. The stored validators let the server answer 304, in which case
     * the body saved in preferences is returned. A 200 refreshes both validators and the saved
     * body, and any other status throws an IOException that sends the catalog job to its cache
     * fallback.
     */
    private String downloadExtensionsManifest() throws HttpException, IOException, PrivavikCoreException {
        URLConnection connection = null;
        try {
            IProxyData proxyData = CodeCore.getDefault().getProxyData();
            connection = CodeCore.getDefault().createURLConnection(new URL(EXTENSIONS_JSON_URL), proxyData);
        } catch (MalformedURLException e1) {
            throw new PrivavikCoreException(CodeCore.getDefault(), e1);
        } catch (IOException e1) {
            throw new PrivavikCoreException(CodeCore.getDefault(), e1);
        }

        if (manifestDownloadModifiedDate != null) {
            connection.setRequestProperty("If-Modified-Since", manifestDownloadModifiedDate);
        }
        if (manifestDownloadEtag != null) {
            connection.setRequestProperty("If-None-Match", manifestDownloadEtag);
        }
        // Send the request and get the response code
        connection.connect();
        // The cast requires the manifest URL to use HTTP or HTTPS.
        int status = ((HttpURLConnection) connection).getResponseCode();
        if (status == HttpURLConnection.HTTP_OK) {
            // Falls back to the response Date when Last-Modified is absent, so a value is kept
            // whenever either header is present.
            String header = connection.getHeaderField("Last-Modified");
            if (header == null) {
                header = connection.getHeaderField("Date");
            }
            manifestDownloadModifiedDate = header != null ? header : null;

            header = connection.getHeaderField("Etag");
            if (header != null) {
                manifestDownloadEtag = header;
            } else {
                manifestDownloadEtag = null;
            }
            String jsonString = IOUtils.toString(connection.getInputStream(), "UTF-8");
            if (jsonString != null) {
                prefs.put(PREF_LAST_MANIFEST_JSON, jsonString);
                if (manifestDownloadModifiedDate != null) {
                    prefs.put(PREF_DOWNLOAD_MODIFIED_DATE, manifestDownloadModifiedDate);
                } else {
                    prefs.remove(PREF_DOWNLOAD_MODIFIED_DATE);
                }
                if (manifestDownloadEtag != null) {
                    prefs.put(PREF_DOWNLOAD_ETAG, manifestDownloadEtag);
                } else {
                    prefs.remove(PREF_DOWNLOAD_ETAG);
                }
                try {
                    prefs.flush();
                } catch (BackingStoreException e) {
                    CodeCore.getDefault().log("Error storing last extensions manifest download time", e);
                }
            }
            return jsonString;
        } else if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
            // This is null when no body was saved before.
            return prefs.get(PREF_LAST_MANIFEST_JSON, null);
        }

        throw new IOException("Unexpected status code [" + status + "] checking for updates");
    }

    /**
     * Asks the engine for installed extensions with a two-minute wait. If that wait times out, it
     * asks once more with four minutes; null means the request failed. With a catalog available it
     * also marks updates, queues auto-updates on the first check and disables disable-once
     * entries.
     */
    private Set<InstalledExtension> requestInstalledExtensions() {
        Set<InstalledExtension> foundExtensions = null;
        try {
            CodeCore.debug("Requesting installed extensions (8 seconds timeout)");
            List<InstalledExtension> installed = EngineService.getEngine().getInstalledExtensions()
                    .get(DEFAULT_TIMEOUT, TimeUnit.MINUTES);
            if (installed != null) {
                CodeCore.debug("Received Installed extensions: " + installed.size());
                foundExtensions = new HashSet<>(installed);
            }
        } catch (TimeoutException e) {
            CodeCore.debug("Request failed due Timeout, retrying with higher timeout");
            try {
                List<InstalledExtension> installed = EngineService.getEngine().getInstalledExtensions()
                        .get(4, TimeUnit.MINUTES);
                if (installed != null) {
                    foundExtensions = new HashSet<>(installed);
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e1) {
                CodeCore.debug("Request failed, adding to errors log");
                CodeCore.getDefault().log(e);
            }
        } catch (InterruptedException | ExecutionException e) {
            CodeCore.debug("Request failed, adding to errors log");
            CodeCore.getDefault().log(e);
        }

        if (foundExtensions == null) {
            CodeCore.debug("No extensions found, request either returned null or something failed");
            return null;
        }
        CodeCore.debug("Checking for extension updates");
        // now that we have extensions check updates if needed
        if (availableExtensions.isCompletedExceptionally() == false) {
            List<String> toAutoInstall = new ArrayList<>();
            List<InstalledExtension> extensionsToDisable = new ArrayList<>();
            for (InstalledExtension installedExt : foundExtensions) {
                for (AvailableExtension availableExt : availableExtensions.join()) {
                    // Catalog and installed entries match on provider against publisher and on id
                    // against name, ignoring case.
                    if (availableExt.getProvider().equalsIgnoreCase(installedExt.getPublisher())
                            && availableExt.getId().equalsIgnoreCase(installedExt.getName())) {
                        if (shouldDisableExtension(availableExt)) {
                            extensionsToDisable.add(installedExt);
                            continue;
                        }
                        // Uses semantic version order, so 1.10.0 counts as newer than 1.9.3, where
                        // plain string order would rank it lower.
                        Semver availableVersion = new Semver(availableExt.getVersion());
                        Semver installedVersion = new Semver(installedExt.getVersion());
                        if (availableVersion.compareTo(installedVersion) > 0) {
                            // The auto-update id joins the lowercase publisher with the catalog id
                            // as written. downloadExtensions lowercases it later.
                            if (autoUpdateFirstCheck == true) {
                                toAutoInstall.add(MessageFormat.format("{0}.{1}", installedExt.getPublisher().toLowerCase(),
                                        availableExt.getId()));
                            }
                            installedExt.setAvailableUpdate(availableExt);
                        }
                    }
                }
            }
            // Disabling comes before downloads. When downloads follow, the end of management is
            // announced later by the idle notification.
            if (!extensionsToDisable.isEmpty()) {
                // signal the end of management only if no update download is started
                disableExtensions(extensionsToDisable, toAutoInstall.isEmpty());
            }
            if (!toAutoInstall.isEmpty()) {
                downloadExtensions(toAutoInstall);
            }
            // Reached only when the catalog did not fail, so a failed catalog leaves the
            // first-check flag set.
            autoUpdateFirstCheck = false;
        }

        return foundExtensions;
    }

    /**
     * Skips entries whose disable-once flag has been cleared meanwhile, joins each disable in
     * turn, and logs and continues past failures. The restart argument only chooses whether to
     * announce the end of management.
     */
    private void disableExtensions(List<InstalledExtension> extensionsToDisable, boolean restart) {
        boolean disabled = false;
        for (InstalledExtension next : extensionsToDisable) {
            try {
                if (shouldDisableExtensionId(next.getId())) {
                    disabled = true;
                    disableExtension(next).join();
                }
            } catch (Exception e) {
                CodeCore.getDefault().log(e);
            }
        }
        if (disabled && restart) {
            // clear out the installation in progress state
            for (IExtensionsListener nextListener : extensionListenersSafe()) {
                nextListener.extensionsManagementEnded();
            }
        }
    }

    private CompletableFuture<Void> disableExtension(InstalledExtension installedExt) {
        CompletableFuture<Void> result = new CompletableFuture<Void>();
        // Completes result normally in every case, even when the engine call fails, so join never
        // throws. Only a true answer marks a change and clears the disable-once flag.
        EngineService.getEngine().disableExtension(installedExt.getId(), false).thenAccept(disabled -> {
            if (disabled == true) {
                extensionsChanged = true;
                avoidDisableOnce(installedExt.getId());
            }
            result.complete(null);
        }).exceptionally(e -> {
            result.complete(null);
            return null;
        });
        return result;
    }

    private void enableExtension(InstalledExtension installedExt) {
        EngineService.getEngine().enableExtension(installedExt.getId(), false);
    }

    /**
     * Writes false under the lowercase id and flushes at once. Errors are logged, not thrown.
     */
    private void avoidDisableOnce(String id) {
        try {
            prefs.putBoolean(MessageFormat.format(PREF_SHOULD_DISABLE_ONCE_EXTENSION, id.toLowerCase()), false);
            prefs.flush();
        } catch (Exception e) {
            CodeCore.getDefault().log(e);
        }
    }

    /**
     * True only for catalog entries flagged disable-once whose preference has not yet been set to
     * false.
     */
    private boolean shouldDisableExtension(AvailableExtension availableExt) {
        if (availableExt.isDisableOnce() == false) {
            return false;
        }
        String id = availableExt.getProvider() + "." + availableExt.getId();
        return shouldDisableExtensionId(id.toLowerCase());
    }

    /**
     * Absent keys default to true.
     */
    private boolean shouldDisableExtensionId(String id) {
        return prefs.getBoolean(MessageFormat.format(PREF_SHOULD_DISABLE_ONCE_EXTENSION, id.toLowerCase()), true);
    }

    public static ExtensionsService getInstance() {
        return instance;
    }

    /**
     * Builds window options for the engine's browser, inset 20 pixels from the active shell on
     * each side. For example, a shell at (100, 50) sized 1200x800 gives x 120, y 70, width 1160
     * and height 760.
     */
    @SuppressWarnings("unchecked")
    public String getBrowserOptions() {
        JSONObject options = new JSONObject();
        options.put("name", "CodeMix Browser");
        Shell shell = PlatformUIUtil.getActiveShell();
        Rectangle bounds = shell.getBounds();
        options.put("width", bounds.width - 40);
        options.put("height", bounds.height - 40);
        options.put("x", bounds.x + 20);
        options.put("y", bounds.y + 20);
        options.put("frame", true);
        options.put("toolbar", true);
        options.put("autoHideMenuBar", true);
        options.put("skipTaskbar", true);
        JSONObject webPreferences = new JSONObject();
        webPreferences.put("webSecurity", true);
        webPreferences.put("plugins", true);
        webPreferences.put("sandbox", true);
        options.put("webPreferences", webPreferences);

        return options.toJSONString();
    }

    /**
     * Before adding a extension listener please check if you really need to.
     * ExtensionsService already handles most of the cases and you the default
     * listener do all the needed wirings for you
     */
    public void registerExtensionsListener(IExtensionsListener listener) {
        extensionListeners.add(listener);
    }

    /**
     * Null monitors are ignored. Registered monitors get download and install ticks until the next
     * extensionsManagementEnded clears them.
     */
    public void registerExtensionProgressMonitor(IProgressMonitor monitor) {
        if (monitor == null) {
            return;
        }
        downloadInstallProgressMonitors.add(monitor);
    }

    public void unregisterExtensionsListener(IExtensionsListener listener) {
        extensionListeners.remove(listener);
    }

    /**
     * Membership is decided by InstalledExtension equality, in the set filled after successful
     * installs.
     */
    public boolean isExtensionJustInstalled(InstalledExtension extension) {
        return justInstalled.contains(extension);
    }

    /**
     * Serves a copy of the cache unless a refresh is forced or nothing is cached. Otherwise a
     * system job runs once the engine is ready: it refreshes the cache, records metrics, applies
     * pack settings and completes the future with a copy, or with null when the request failed.
     */
    public CompletableFuture<Set<InstalledExtension>> getInstalledExtensions(boolean forceRefresh) {

        CompletableFuture<Set<InstalledExtension>> future = new CompletableFuture<Set<InstalledExtension>>();
        if (forceRefresh == true || this.installedExtensions == null) {
            Job job = new Job("Requesting installed extensions") {
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    CodeCore.debug("About to request installed extensions");
                    CodeCore.debug("forceRefresh: " + forceRefresh);
                    // Rechecked inside the job because another request may have filled the cache
                    // before this job ran.
                    if (forceRefresh == true || installedExtensions == null) {
                        installedExtensions = requestInstalledExtensions();
                    }
                    recordEnabledExtensionsMetrics();
                    configurePacks();
                    if (installedExtensions != null) {
                        future.complete(new HashSet<>(installedExtensions));
                    } else {
                        future.complete(null);
                    }
                    return Status.OK_STATUS;
                }
            };
            job.setSystem(true);
            EngineService.getEngine().runWhenReady(() -> job.schedule());

        } else {
            future.complete(new HashSet<>(installedExtensions));
        }
        return future;
    }

    /**
     * Runs after every installed-extensions request. The workspace preference flag makes the PHP
     * setting change happen only once per workspace, when either of the two listed PHP
     * code-intelligence extensions is present.
     */
    protected void configurePacks() {
        final IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.core");
        final boolean isInstellisenseInstalled = getInstalledExtensionById("felixfbecker.php-intellisense",
                false) != null
                || getInstalledExtensionById("bmewburn.vscode-intelephense-client", false) != null;

        if (isInstellisenseInstalled && shouldConfigure(preferences, "intellisense")) {
            SettingsToChange toChange = new SettingsToChange();
            Map<String, Object> changes = new HashMap<>();
            changes.put("php.suggest.basic", "false");
            toChange.setSet(changes);

            SettingsScope settingsScope = new SettingsScope();
            settingsScope.setScope(SettingsScope.Scope.workspace);
            EngineService.getEngine().setSettings(settingsScope, toChange);
            preferences.putBoolean(MessageFormat.format(PREF_EXTENSION_SETTINGS_CONFIGURED, "intellisense"), true);
            try {
                preferences.flush();
            } catch (BackingStoreException e) {
            }
        }

    }

    /**
     * True until the configured flag for this id has been written.
     */
    private boolean shouldConfigure(IEclipsePreferences preferences, String extensionId) {
        return !preferences.getBoolean(MessageFormat.format(PREF_EXTENSION_SETTINGS_CONFIGURED, extensionId), false);
    }

    /**
     * Returns early while the cache has no data, so a failed request does not use up the single
     * recording.
     */
    private void recordEnabledExtensionsMetrics() {
        // the intent here is to only attempt to record this once in order to
        // avoid
        // re-collecting when the list that we're provided doesn't change
        if (shouldRecordEnabledExtensions == false) {
            return;
        }
        if (installedExtensions == null) {
            // we'll come back to this later, when we have data
            return;
        }
        for (InstalledExtension ext : installedExtensions) {
            if (ext.isEnabled()) {
                CodeExtensionsMetricsProvider.record(CodeExtensionsMetricsProvider.ExtensionState.ENABLED, ext.getId());
            }

        }
        shouldRecordEnabledExtensions = false;
    }

    /**
     * Checks the lock, releases the ids from recentlyInstalled so they can be installed again, and
     * starts the engine uninstall. OK is returned before the uninstall completes; results arrive
     * through listeners.
     */
    public IStatus uninstallExtension(List<String> extensionIds, boolean recursive) {

        IStatus lockStatus = hasLock();
        if (lockStatus.isOK() == false) {
            return lockStatus;
        }

        synchronized (recentlyInstalled) {
            for (String id : extensionIds) {
                recentlyInstalled.remove(id.toLowerCase());
            }
        }

        extensionsChanged = true;
        EngineService.getEngine().uninstallExtensions(extensionIds, recursive).thenAccept(uninstallResult -> {
            List<String> failedExtensions = uninstallResult.getFailed();
            List<String> uninstalledExtensions = uninstallResult.getUninstalled();

            List<InstalledExtension> failed = new ArrayList<>();
            if (failedExtensions != null && !failedExtensions.isEmpty()) {
                // Failed ids unknown to the cache are only logged. Listeners receive just the ones
                // that resolve to an extension, which may be an empty list.
                for (String nextId : failedExtensions) {
                    InstalledExtension ext = getInstalledExtensionById(nextId, false);
                    String message = null;
                    if (ext != null) {
                        failed.add(ext);
                        message = MessageFormat.format("Failed to uninstall extension [{0}]", ext.getName());
                    } else {
                        message = MessageFormat.format("Failed to uninstall extension with id {0}", nextId);
                    }
                    CodeCore.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.code.core", message));
                }
                for (IExtensionsListener nextListener : extensionListenersSafe()) {
                    nextListener.extensionsUninstallFailed(failed);
                }
            }

            List<InstalledExtension> uninstalledExtList = new ArrayList<>();
            for (String id : uninstalledExtensions) {
                // Any uninstall resets the record of auto-queued dependencies, so they can be
                // fetched again later.
                dependenciesAutoDownloaded.clear();
                InstalledExtension ext = getInstalledExtensionById(id, false);
                // With recursive removal, installed dependencies are listed ahead of the extension
                // itself.
                if (recursive == true) {
                    List<String> extensionDependencies = ext.getExtensionDependencies();
                    if (extensionDependencies != null) {
                        for (String dependencyId : extensionDependencies) {
                            InstalledExtension dependency = getInstalledExtensionById(dependencyId, false);
                            if (dependency != null) {
                                uninstalledExtList.add(dependency);
                            }
                        }
                    }
                }
                uninstalledExtList.add(ext);
            }

            if (uninstalledExtList != null && !uninstalledExtList.isEmpty()) {
                for (IExtensionsListener nextListener : extensionListenersSafe()) {
                    nextListener.extensionsUninstalled(uninstalledExtList);
                }
            }
            // Keeps the cached installed set in line without asking the engine again.
            this.installedExtensions.removeAll(uninstalledExtList);
        });
        return Status.OK_STATUS;
    }

    /**
     * If delete is set to true, after install the file is also deleted
     */
    public IStatus installExtension(String path, boolean delete) {
        // The archive's file name serves as the duplicate-check id. After a success, another
        // request for the same file name is skipped until an uninstall or a failure releases it.
        IStatus lockStatus = hasLock();
        if (lockStatus.isOK() == false) {
            return lockStatus;
        }
        extensionsChanged = true;
        markWorkStarted();
        File extensionFile = new File(path);
        installExtensionsJob.addToInstall(extensionFile.getName(), extensionFile, delete);

        return Status.OK_STATUS;
    }

    /**
     * Returns an error when no lock exists, and otherwise the lock's own verification status.
     */
    public IStatus hasLock() {
        if (extensionsDirlock == null) {
            Status status = new Status(IStatus.ERROR, "com.privavik.eclipse.code.core",
                    "Cannot create a lock in the extensions install directory");
            return status;
        }

        IStatus verifyOnlyLock = extensionsDirlock.verifyOnlyLock();
        if (verifyOnlyLock.isOK() == false) {
            return verifyOnlyLock;
        }
        return Status.OK_STATUS;
    }

    /**
     * Downloads extensions based on a single extension id
     */
    public IStatus downloadExtension(String publisherAndID) {
        return downloadExtensions(Collections.singletonList(publisherAndID));
    }

    /**
     * Downloads an extension based on their <code>publisher.id</code>
     * identifiers
     */
    public IStatus downloadExtensions(List<String> publisherAndIDs) {
        // An empty list does nothing and returns OK without checking the lock.
        if (!publisherAndIDs.isEmpty()) {
            IStatus lockStatus = hasLock();
            if (lockStatus.isOK() == false) {
                return lockStatus;
            }
            extensionsChanged = true;
            markWorkStarted();

            // Listeners get the ids as passed, while the download job gets lowercased copies to
            // match its catalog keys.
            for (IExtensionsListener nextListener : extensionListenersSafe()) {
                nextListener.extensionsInstallStarted(publisherAndIDs);
            }

            ArrayList<String> arrayList = new ArrayList<>();
            for (String next : publisherAndIDs) {
                arrayList.add(next.toLowerCase());
            }

            downloadExtensionsJob.addToDownload(arrayList);
        }
        return Status.OK_STATUS;
    }

    public boolean isInstalling() {
        if (installExtensionsJob == null) {
            return false;
        }
        // Delegates to the install job's hasWork, which counts the job as busy when it is waiting,
        // running or has queued items.
        return installExtensionsJob.hasWork();
    }

    public boolean isDownloading() {
        if (downloadExtensionsJob == null) {
            return false;
        }
        // Delegates to the download job's hasWork, which uses the same rule.
        return downloadExtensionsJob.hasWork();
    }

    /**
     * Synchronized on the service, so archive downloads run one at a time. It opens the target
     * file first. If that name cannot be opened it tries 1-name, 2-name and so on, and after the
     * twentieth failed open (the plain name plus 1- to 19-) it throws.
     */
    private synchronized File downloadArchive(IProgressMonitor monitor, String downloadUrl, String progressMessage)
            throws PrivavikCoreException {
        URLConnection connection = null;
        File cacheFolder = getCacheFolder();
        String fileName = getFileName(downloadUrl);
        try {
            IProxyData proxyData = CodeCore.getDefault().getProxyData();
            connection = CodeCore.getDefault().createURLConnection(new URL(downloadUrl), proxyData);
        } catch (MalformedURLException e1) {
            throw new PrivavikCoreException(CodeCore.getDefault(), e1);
        } catch (IOException e1) {
            throw new PrivavikCoreException(CodeCore.getDefault(), e1);
        }

        File archiveFile = new File(cacheFolder, fileName);

        FileOutputStream fos;

        int attempt = 1;
        while (true) {
            try {
                fos = new FileOutputStream(archiveFile);
                break;
            } catch (Exception e) {
                if (attempt == 20) {
                    throw new PrivavikCoreException(CodeCore.getDefault(), e);
                }
                archiveFile = new File(cacheFolder, attempt + "-" + fileName);
                attempt++;
            }
        }

        try {
            cacheFolder.mkdirs();

            // Content length is -1 when the server does not send it, and the total then shows as a
            // question mark.
            int total = connection.getContentLength();
            FastProgressMonitor progressMonitor = new FastProgressMonitor(monitor);
            progressMonitor.beginTask(progressMessage, total);

            try {
                try (InputStream in = connection.getInputStream()) {
                    byte data[] = new byte[10240];
                    long sum = 0;
                    int count;
                    // Reads 10 KB chunks, updating the size text and progress after each chunk and
                    // then checking for cancellation. A cancel is rethrown wrapped, like any other
                    // failure.
                    while ((count = in.read(data, 0, 10240)) != -1) {
                        fos.write(data, 0, count);
                        sum += count;
                        progressMonitor.subTask("Downloading " + humanReadableByteCount(sum, true) + "/"
                                + (total > 0 ? humanReadableByteCount(total, true) : "?"));
                        progressMonitor.worked(count);
                        if (monitor.isCanceled()) {
                            throw new OperationCanceledException("Extension download was cancelled");
                        }
                    }

                    ReadableByteChannel rbc = Channels.newChannel(connection.getInputStream());
                    fos.getChannel().transferFrom(rbc, 0, Long.MAX_VALUE);
                    fos.close();
                }
            } catch (Throwable e) {
                throw new PrivavikCoreException(CodeCore.getDefault(), e);
            } finally {
                progressMonitor.done();
                progressMonitor.dispose();
            }
        } finally {
            // Closes again after the close in the try, so the stream is also released on failure
            // paths. Close errors are ignored.
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return archiveFile;
    }

    /**
     * The same cache directory that holds the manifest copy, created on demand.
     */
    public File getCacheFolder() {
        File folder = new File(CodeCore.getCoreStorageLocation(), "cache");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Uses the last path segment, except when the second-to-last segment is archive. In that case
     * the segment before it is prefixed, e.g. .../tool/archive/v2.zip becomes tool_v2.zip.
     */
    public String getFileName(String downloadURL) {
        String[] splitted = downloadURL.split("/");
        if (splitted.length > 2 && "archive".equalsIgnoreCase(splitted[splitted.length - 2])) {
            return splitted[splitted.length - 3] + "_" + splitted[splitted.length - 1];
        }
        return splitted[splitted.length - 1];
    }

    /**
     * Worked example: 1500 with si gives exp 1 and prints 1.5 kB. 2048 without si gives 2.0 KiB.
     * Values below the unit print as plain bytes, e.g. 999 B.
     */
    protected static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * With matchVersion the id must equal publisher.name-version, ignoring case. Otherwise any id
     * that starts with publisher.name matches, so acme.tool-1.2.0 also finds acme.tool. Entries
     * without a name use their id. Returns null when nothing is cached or nothing matches.
     */
    public InstalledExtension getInstalledExtensionById(String id, boolean matchVersion) {
        if (installedExtensions == null) {
            return null;
        }
        // Locks the cached set itself while scanning it.
        synchronized (installedExtensions) {
            for (InstalledExtension extension : installedExtensions) {
                String publisher = extension.getPublisher();
                String extName = extension.getName();
                if (extName == null) {
                    extName = extension.getId();
                }
                String version = extension.getVersion();
                if (matchVersion == true) {
                    if (id.equalsIgnoreCase(publisher + "." + extName + "-" + version)) {
                        return extension;
                    }
                } else if (id.toLowerCase().startsWith(publisher.toLowerCase() + "." + extName.toLowerCase())) {
                    return extension;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first cached extension that lists ext among its dependencies, matched by
     * lowercase publisher.name prefix, or null if there is none.
     */
    public InstalledExtension getDependant(InstalledExtension ext) {
        for (InstalledExtension next : installedExtensions) {
            List<String> dependencies = next.getExtensionDependencies();
            if (dependencies == null) {
                continue;
            }
            for (String id : dependencies) {
                if (id.toLowerCase().startsWith(ext.getPublisher().toLowerCase() + "." + ext.getName().toLowerCase())) {
                    return next;
                }
            }
        }
        return null;
    }

    public CompletableFuture<List<AvailableExtension>> getAvailableExtensions() {
        // Pending until the catalog job finishes.
        return availableExtensions;
    }

    /**
     * Completes with the catalog entries followed by the excluded built-ins once both load, or
     * exceptionally if either fails.
     */
    public CompletableFuture<List<AvailableExtension>> getAllExtensionsInCatalog() {
        CompletableFuture<List<AvailableExtension>> allExtensions = new CompletableFuture<>();
        CompletableFuture<Void> combinedFuture = CompletableFuture.allOf(availableExtensions,
                excludedBuiltInExtensions);
        combinedFuture.thenAccept(v -> {
            List<AvailableExtension> all = new ArrayList<>();
            all.addAll(availableExtensions.join());
            all.addAll(excludedBuiltInExtensions.join());
            allExtensions.complete(all);
        }).exceptionally(e -> {
            allExtensions.completeExceptionally(e);
            return null;
        });
        return allExtensions;
    }

    public CompletableFuture<List<AvailablePack>> getAvailablePacks() {
        return availablePacks;
    }

    public CompletableFuture<AvailablePack> getAvailablePackByID(String id) {
        // Exact, case-sensitive id match. Resolves to null for an unknown id.
        return availablePacks.thenApply(packs -> packs.stream().filter(p -> p.getId().equals(id)).findAny().orElse(null));
    }

    /**
     * Blocks until packs load. Packs are tried in catalog order, first on their edit patterns and
     * then on their workspace patterns. A *.ext pattern matches by suffix ignoring case, e.g.
     * *.PHP matches index.php; any other pattern must equal the whole name.
     */
    public AvailablePack getCorrespondingPackForFile(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }
        for (AvailablePack p : availablePacks.join()) {
            if (p.getSuggestOnEdit() != null) {
                for (String f : p.getSuggestOnEdit()) {
                    if (f.startsWith("*.")) {
                        // look for extension
                        if (fileName.toLowerCase().endsWith(f.toLowerCase().substring(1))) {
                            return p;
                        }
                        continue;
                    }
                    if (fileName.equalsIgnoreCase(f)) {
                        return p;
                    }
                }
            }
            if (p.getSuggestInWorkspace() != null) {
                for (String f : p.getSuggestInWorkspace()) {
                    if (f.startsWith("*.")) {
                        // look for extension
                        if (fileName.toLowerCase().endsWith(f.toLowerCase().substring(1))) {
                            return p;
                        }
                        continue;
                    }
                    if (fileName.equalsIgnoreCase(f)) {
                        return p;
                    }
                }
            }
        }
        return null;
    }

    public boolean haveExtensionsChanged() {
        return extensionsChanged;
    }

    public void clearExtensionsChanged() {
        extensionsChanged = false;
    }

    /**
     * Runs asynchronously on the default executor. The TreeSet sorts and de-duplicates the
     * dependency ids that no installed extension matches.
     */
    public CompletableFuture<List<String>> getAllMissingDependencies() {
        return CompletableFuture.supplyAsync(() -> {
            SortedSet<String> missing = new TreeSet<>();
            for (InstalledExtension extension : installedExtensions) {
                List<String> dependencies = extension.getExtensionDependencies();
                if (dependencies == null || dependencies.isEmpty()) {
                    continue;
                }
                for (String dependencyId : dependencies) {
                    InstalledExtension dependency = ExtensionsService.getInstance()
                            .getInstalledExtensionById(dependencyId, false);
                    if (dependency == null) {
                        missing.add(dependencyId);
                    }
                }
            }
            List<String> missingList = new ArrayList<>();
            missingList.addAll(missing);
            return missingList;
        });

    }

    /**
     * Fills the search URL's placeholder with the dependency id and opens it in the engine's
     * browser, using the shell-relative window options.
     */
    public void findInBrowser(String dependencyId) {
        EngineService.getEngine().openBrowser(MessageFormat.format(SEARCH_EXTENSION_URL, dependencyId),
                getBrowserOptions());
    }

    public void clearJustInstalled() {
        justInstalled.clear();
    }

    /**
     * Only the first call since the last idle notifies listeners. The flag is tested and set under
     * progressLock, while listeners are called outside it.
     */
    protected void markWorkStarted() {
        synchronized (progressLock) {
            if (workInProgress) {
                return;
            }
            workInProgress = true;
        }
        for (IExtensionsListener nextListener : extensionListenersSafe()) {
            nextListener.extensionsManagementStarting();
        }

    }

    /**
     * Always notifies, even when no work was marked as started.
     */
    protected void notifyIdle() {
        synchronized (progressLock) {
            workInProgress = false;
        }
        for (IExtensionsListener nextListener : extensionListenersSafe()) {
            nextListener.extensionsManagementEnded();
        }

    }

    /**
     * The copy is made under the synchronized set's own lock, so a listener can register or
     * unregister during a callback without disturbing the loop.
     */
    private List<IExtensionsListener> extensionListenersSafe() {
        synchronized (extensionListeners) {
            return new ArrayList<IExtensionsListener>(extensionListeners);
        }
    }

    /**
     * Waits up to five seconds for packs and matches the pack id ignoring case. Timeouts and load
     * failures are logged and, like an unknown pack id, give an empty list.
     */
    public List<AvailablePack.GettingStarted> getTutorialsFor(String packID) throws CompletionException {
        try {
            for (AvailablePack next : availablePacks.get(5, TimeUnit.SECONDS)) {
                if (next.getId().equalsIgnoreCase(packID)) {
                    return next.getTutorials();
                }
            }
        } catch (Exception e) {
            CodeCore.getDefault().log(e);
        }
        return Collections.<AvailablePack.GettingStarted> emptyList();
    }

    /**
     * Keys join the pack and tutorial ids without a separator, e.g. web and intro give webintro.
     * The whole set is rewritten as a comma-joined string each time, and flush errors are ignored.
     */
    public void markTutorialSeen(String packID, String gsId) {
        if (alreadySeenTutorials == null) {
            populateAlreadySeenTutorials();
        }
        alreadySeenTutorials.add(packID + gsId);
        StringBuilder sb = new StringBuilder();
        for (String next : alreadySeenTutorials) {
            sb.append(next).append(",");
        }
        prefs.put(PREF_CODEMIX_TUTORIALS_SEEN, sb.toString());
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
        }
    }

    public boolean wasTutorialAlreadySeen(String packID, String gsId) {
        // Loads the seen set on first use and is a no-op afterwards, then checks the joined key.
        populateAlreadySeenTutorials();
        return alreadySeenTutorials.contains(packID + gsId);
    }

    /**
     * StringTokenizer skips the empty token after the trailing comma, so the set holds only real
     * keys.
     */
    private void populateAlreadySeenTutorials() {
        if (alreadySeenTutorials == null) {
            alreadySeenTutorials = new HashSet<>();
            String alreadySeenPref = prefs.get(PREF_CODEMIX_TUTORIALS_SEEN, null);
            if (alreadySeenPref == null) {
                return;
            }
            StringTokenizer st = new StringTokenizer(alreadySeenPref, ",");
            while (st.hasMoreTokens()) {
                alreadySeenTutorials.add(st.nextToken());
            }
        }
    }

    /**
     * Matches cached extensions by exact id, disables each in turn and waits for it, and stops
     * once every requested id has been found. The finally block announces the end of management on
     * every path, including null or empty input.
     */
    public void disableExtensions(List<String> extToDisable) {
        try {
            if (extToDisable == null || extToDisable.isEmpty()) {
                return;
            }
            LinkedList<String> toDisable = new LinkedList<>(extToDisable);
            for (InstalledExtension next : installedExtensions) {
                if (toDisable.isEmpty()) {
                    break;
                }
                if (toDisable.contains(next.getId())) {
                    disableExtension(next).join();
                    toDisable.remove(toDisable.indexOf(next.id));
                }
            }
        } finally {
            for (IExtensionsListener nextListener : extensionListenersSafe()) {
                nextListener.extensionsManagementEnded();
            }
        }

    }

}
