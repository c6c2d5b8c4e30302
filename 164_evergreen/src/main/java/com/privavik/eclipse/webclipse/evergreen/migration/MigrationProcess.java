/*
 * Runs as a user-visible background job that moves the running installation's p2 profile from one
 * set of feature groups to another. It finds which mapped legacy feature groups are installed as
 * roots. It then resolves their replacements, plus any extra requested units, from the manifest's
 * update repositories. One profile change request removes the old roots, installs the new units as
 * roots, and promotes the groups in webclipseToMakeRoot to root. Planning is tried against the
 * loaded repositories first and then against every known repository. After provisioning succeeds,
 * it edits config.ini, sets a preference and offers a restart.
 */
package com.privavik.eclipse.webclipse.evergreen.migration;

import com.privavik.eclipse.core.ui.util.SafeUIJob;
import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.P2Utils;
import com.privavik.eclipse.webclipse.evergreen.internal.RepositoryController;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.service.datalocation.Location;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

public class MigrationProcess extends Job implements ISchedulingRule {

    /**
     * Maps each legacy root feature-group id to the group that replaces it. Several keys share one
     * target, so the install set can be smaller than the removal set. The TreeMap makes run query
     * the ids in sorted order.
     */
    private static final Map<String, String> webclipseToCodeMixMap = new TreeMap<>();

    /**
     * Feature groups that are added to the request and flagged root when they are installed but
     * not root. The planner then keeps them even after the legacy roots that may have required
     * them are removed.
     */
    private static final Set<String> webclipseToMakeRoot;

    /**
     * Extra unit ids to install alongside the replacements. An id missing from the repositories is
     * logged and skipped, while a missing replacement aborts the run. Must not be null when run
     * iterates it.
     */
    private Set<String> extraIUsToInclude;

    /**
     * Supplies the update repository URLs that RepositoryController loads to resolve replacement
     * and extra units.
     */
    private IEvergreenManifest manifest;

    private static List<Runnable> shutdownRunnables;

    static {
        // A key is migrated only if the profile has it installed as a root. A repeated key would
        // overwrite the earlier target.
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.commons.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.angularide.feature.feature.group",
                "com.privavik.eclipse.code.angularide.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.jsdebugger.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.jsjet.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.angular2.feature.feature.group",
                "com.privavik.eclipse.code.angular.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.navigation.feature.feature.group",
                "com.privavik.eclipse.code.navigation.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.explorer.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.minimap.feature.feature.group",
                "com.privavik.eclipse.code.navigation.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.rest.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.slack.feature.feature.group",
                "com.privavik.eclipse.code.slack.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.terminal.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");

        // livepreview
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.livepreview.feature.feature.group",
                "com.privavik.eclipse.code.livepreview.feature.feature.group");
        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.emmet.feature.feature.group",
                "com.privavik.eclipse.code.feature.feature.group");

        webclipseToCodeMixMap.put("com.privavik.eclipse.webclipse.suite.feature.group",
                "com.privavik.eclipse.code.extended.feature.feature.group");

        // A TreeSet gives the second query loop in run a sorted, duplicate-free order.
        webclipseToMakeRoot = new TreeSet<>();
        webclipseToMakeRoot.add("com.privavik.eclipse.theming.feature.feature.group");
        webclipseToMakeRoot.add("com.privavik.eclipse.theming.designer.feature.feature.group");
    }

    /**
     * setUser(true) marks this as a user job, so the platform shows its progress instead of
     * running it silently.
     */
    public MigrationProcess(Set<String> extraIUsToInclude, IEvergreenManifest manifest) {
        super("Updating to CodeMix");
        this.extraIUsToInclude = extraIUsToInclude;
        this.manifest = manifest;
        setUser(true);
    }

    /**
     * A rule contains only itself, so another MigrationProcess instance is not treated as nested
     * under this one.
     */
    @Override
    public boolean contains(ISchedulingRule rule) {
        if (rule == this) {
            return true;
        }
        return false;
    }

    /**
     * Any two MigrationProcess rules conflict, so the job manager serializes jobs that carry them
     * as rules. Other rule types never conflict with this one.
     */
    @Override
    public boolean isConflicting(ISchedulingRule rule) {
        return rule instanceof MigrationProcess;
    }

    /**
     * Steps run in a fixed order: version gate, profile lookup, legacy-root detection, replacement
     * resolution, planning with one fallback, provisioning, then config edits and a restart
     * prompt. Every return statement yields OK_STATUS, so failures show up only in the plug-in
     * log.
     */
    @Override
    protected IStatus run(IProgressMonitor mon) {

        // cancel for Mars or lower
        if (Platform.getBundle("org.eclipse.platform").getVersion().compareTo(Version.parseVersion("4.6.0")) < 0) {
            // Reached when the org.eclipse.platform bundle is older than 4.6.0. OSGi Version
            // compares major, then minor, then micro, so 4.5.2 stops here while 4.6.0 continues.
            EvergreenPlugin.getDefault().log("Cannot perform migration as the installation is Mars or lower.");
            return Status.OK_STATUS;
        }

        // Wrapped so that planning and provisioning below can take child monitors through
        // newChild.
        SubMonitor monitor = SubMonitor.convert(mon);

        monitor.subTask("acquiring current P2 profile...");
        // _SELF_ is the p2 alias for the profile of the running installation.
        IProfile profile = P2Utils.getProfileRegistry().getProfile("_SELF_");

        if (profile == null) {
            EvergreenPlugin.getDefault().log("Cannot perform migration as the installation profile cannot be found.");
            return Status.OK_STATUS;
        }
        monitor.worked(2);

        monitor.subTask("querying for root installable units...");
        Map<String, IInstallableUnit> iusToTransitionMap = new HashMap<>();
        Set<IInstallableUnit> makeRoots = new HashSet<>();
        // For each mapped id, only the first matching unit is examined. A legacy group installed
        // only as a dependency of something else is left out and stays in place.
        for (String rootId : webclipseToCodeMixMap.keySet()) {
            IQueryResult<IInstallableUnit> matches = profile
                    .query(QueryUtil.createIUQuery(rootId), new NullProgressMonitor());
            if (!matches.isEmpty()) {
                IInstallableUnit iu = matches.iterator().next();
                // A missing root property returns null, which parseBoolean reads as false.
                boolean isRoot = Boolean
                        .parseBoolean(profile.getInstallableUnitProperty(iu, "org.eclipse.equinox.p2.type.root"));
                if (isRoot) {
                    iusToTransitionMap.put(iu.getId(), iu);
                }
            }
        }
        // Inverse test of the loop above: a listed group is collected only when installed and not
        // already root. Already-root groups therefore add nothing to the request.
        for (String rootId : webclipseToMakeRoot) {
            IQueryResult<IInstallableUnit> matches = profile
                    .query(QueryUtil.createIUQuery(rootId), new NullProgressMonitor());
            if (!matches.isEmpty()) {
                IInstallableUnit iu = matches.iterator().next();
                boolean isRoot = Boolean
                        .parseBoolean(profile.getInstallableUnitProperty(iu, "org.eclipse.equinox.p2.type.root"));
                if (!isRoot) {
                    makeRoots.add(iu);
                }
            }
        }

        monitor.setTaskName("Preparing for migration");
        monitor.subTask("loading CodeMix repository...");
        // Loads the manifest's update repositories. The finally block below clears them however
        // the try block exits.
        RepositoryController repoController = new RepositoryController(manifest.getUpdates().getRepositoryUrls(),
                monitor);

        try {
            IPlanner planner = P2Utils.getPlanner();

            // The TreeSet collapses shared targets. If the seven legacy groups that all map to
            // code.feature.feature.group are installed as roots, they contribute one unit here.
            Set<IInstallableUnit> iusToInstall = new TreeSet<>();
            for (String id : iusToTransitionMap.keySet()) {
                IInstallableUnit iu = repoController.getIU(webclipseToCodeMixMap.get(id));
                // Ends the run before any change request is built; the finally block still clears
                // the repositories.
                if (iu == null) {
                    EvergreenPlugin.getDefault().log(
                            "Could not find required IU for transition: " + id);
                    return Status.OK_STATUS;
                }
                iusToInstall.add(iu);
            }
            for (String id : extraIUsToInclude) {
                IInstallableUnit iu = repoController.getIU(id);
                if (iu == null) {
                    EvergreenPlugin.getDefault().log(
                            "Could not find extra IU to install during transition: " + id);
                    continue;
                }
                iusToInstall.add(iu);
            }

            // The profile is read again from the registry right before the request is built; the
            // earlier snapshot served only the queries.
            profile = P2Utils.getProfileRegistry().getProfile("_SELF_");

            IProfileChangeRequest changeRequest = P2Utils.getPlanner().createChangeRequest(profile);
            // Removals and additions go into one request, so the planner computes a single plan
            // that swaps the legacy roots for their replacements together.
            changeRequest.removeAll(iusToTransitionMap.values());

            changeRequest.addAll(makeRoots);

            // Listed groups are re-added with the root flag, so they remain once the legacy roots
            // are removed.
            for (IInstallableUnit iu : makeRoots) {
                changeRequest.setInstallableUnitProfileProperty(iu, "org.eclipse.equinox.p2.type.root", "true");
            }

            changeRequest.addAll(iusToInstall);
            // Every replacement and extra unit is flagged root, so its presence no longer depends
            // on other installed units requiring it.
            for (IInstallableUnit iu : iusToInstall) {
                changeRequest.setInstallableUnitProfileProperty(iu, "org.eclipse.equinox.p2.type.root", "true");
            }

            // Logs the full change request text at INFO level before planning, so a failed run can
            // be diagnosed from the log.
            EvergreenPlugin.getDefault().log(
                    new Status(IStatus.INFO, "com.privavik.eclipse.webclipse.evergreen",
                            "Preparing to apply changes to upgrade from Webclipse to CodeMix\n"
                                    + changeRequest.toString()));

            monitor.subTask("creating provisioning plan...");

            // Planning runs at most twice. The second try runs only when the first plan is null or
            // has severity ERROR or worse.
            boolean includeAllURIs = false;
            ProvisioningContext context = createContext(repoController.getRepositoriesUris(), includeAllURIs);
            IProvisioningPlan plan = planner.getProvisioningPlan(changeRequest, context, monitor.newChild(15));
            // A null plan status counts as success. Severity ERROR (4) or CANCEL (8) triggers the
            // retry, while WARNING (2) does not.
            if (plan == null || (plan.getStatus() != null && plan.getStatus().getSeverity() >= IStatus.ERROR)) {
                // add extra URIs to context and retry
                includeAllURIs = true;
                context = createContext(repoController.getRepositoriesUris(), includeAllURIs);
                plan = planner.getProvisioningPlan(changeRequest, context, monitor.newChild(5));
                if (plan == null || (plan.getStatus() != null && plan.getStatus().getSeverity() >= IStatus.ERROR)) {
                    EvergreenPlugin.getDefault().log(
                            "Cannot compute provisioning plan. See error log for details");
                    return Status.OK_STATUS;
                }
            } else {
                // Consumes the 5 units that the retry's child monitor would otherwise use, so both
                // paths report the same progress total.
                monitor.worked(5);
            }

            monitor.setTaskName("Updating to CodeMix");
            monitor.subTask("");
            // Executes the plan with the default phase set and the same context that produced it,
            // so artifacts come from the same repositories.
            ProvisioningSession session = new ProvisioningSession(P2Utils.getProvisioningAgent());
            IStatus status = session.performProvisioningPlan(plan,
                    PhaseSetFactory.createDefaultPhaseSet(),
                    context,
                    monitor.newChild(40));

            // A null status counts as success here too. On failure the status is wrapped in a
            // CoreException only to carry it into the log.
            if (status != null && status.getSeverity() >= IStatus.ERROR) {
                EvergreenPlugin.getDefault().log("Cannot perform the update. Failed to transition to CodeMix features.",
                        new CoreException(status));
                return Status.OK_STATUS;
            }
            EvergreenPlugin.getDefault().log(new Status(IStatus.INFO, "com.privavik.eclipse.webclipse.evergreen",
                    "IDE has been successfully upgraded from Webclipse to CodeMix; an IDE restart is now required."));

            // Reached only after provisioning reports no error.
            patchAngularIDESplashScreen();

            enableCodeMix();

            // The dialog has to open on the UI thread, so it is posted as a system UI job, which
            // stays hidden from progress views.
            SafeUIJob job = new SafeUIJob("Open notification dialog") {

                {
                    setSystem(true);
                }

                @Override
                protected IStatus runSafelyInUIThread(IProgressMonitor monitor) {
                    MessageDialog dialog = new MessageDialog(PlatformUIUtil.getActiveShell(),
                            "Restart is required", null,
                            "IDE has been successfully upgraded from Webclipse to CodeMix; an IDE restart is now required.",
                            MessageDialog.CONFIRM, new String[] { "Restart now", "Later" }, 0);
                    int result = dialog.open();
                    // Index 0 is the Restart now button. The restart is skipped if the workbench
                    // is already shutting down.
                    if (result == 0 && !PlatformUI.getWorkbench().isClosing()) {
                        PlatformUI.getWorkbench().restart();
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();

        } finally {
            // Runs on every exit from the try block, including the early returns and any
            // exception.
            repoController.clearRepositories();
        }

        return Status.OK_STATUS;
    }

    /**
     * Writes enabled=true into that preference node only when the value currently reads false. An
     * absent key defaults to true and is not written. A failed flush is swallowed, so the value is
     * then set in memory only.
     */
    private void enableCodeMix() {
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.core");
        if (!prefs.getBoolean("enabled", true)) {
            prefs.putBoolean("enabled", true);
            try {
                prefs.flush();
            } catch (BackingStoreException e) {
                // ignore
            }
        }
    }

    /**
     * Reads config.ini from the configuration area. If osgi.splashPath mentions
     * modernweb.angular2, every modernweb.angular2.ui in it becomes code.angularide; for example,
     * ...modernweb.angular2.ui is stored as ...code.angularide. A read error leaves
     * splashScreenProp null, so nothing is written. Properties.store rewrites the whole file,
     * dropping its original comments and key order.
     */
    private void patchAngularIDESplashScreen() {
        // patch the splash screen
        File configFile = new File(getConfigurationAreaLocation(), "config.ini"); //$NON-NLS-1$
        Properties props = new Properties();
        String splashScreenProp = null;
        try (FileReader in = new FileReader(configFile)) {
            props.load(in);
            splashScreenProp = props.getProperty("osgi.splashPath"); //$NON-NLS-1$
        } catch (IOException e1) {
            EvergreenPlugin.getDefault().log(e1);
        }
        if (splashScreenProp != null && splashScreenProp.contains("modernweb.angular2")) { //$NON-NLS-1$
            splashScreenProp = splashScreenProp.replace("modernweb.angular2.ui", "code.angularide"); //$NON-NLS-1$ //$NON-NLS-2$
            try (FileWriter out = new FileWriter(configFile)) {
                props.setProperty("osgi.splashPath", splashScreenProp); //$NON-NLS-1$
                props.store(out, null);
            } catch (IOException e1) {
                EvergreenPlugin.getDefault().log(e1);
            }
        }
    }

    /**
     * Returns null when the platform has no configuration location or its URL is not a file: URL.
     */
    public File getConfigurationAreaLocation() {
        Location location = Platform.getConfigurationLocation();
        if (location != null) {
            return toFile(location.getURL());
        }
        return null;
    }

    /**
     * Converting through URI decodes escapes, so %20 becomes a space, and non-file protocols give
     * null. A URL that is not a valid URI, for example one with a raw space, throws. It then falls
     * back to url.getFile(), which keeps the path text unchanged.
     */
    private static File toFile(URL url) {
        try {
            if (!"file".equalsIgnoreCase(url.getProtocol())) { //$NON-NLS-1$
                return null;
            }
            return new File(new java.net.URI(url.toExternalForm()));
        } catch (Exception e) {
            // fall back in case the URL escaping is off
            return new File(url.getFile());
        }
    }

    /**
     * Without includeAllURIs, both metadata and artifact lookups are limited to repos. With it,
     * each lookup uses repos joined with every repository known to the matching manager.
     */
    private static ProvisioningContext createContext(URI[] repos, boolean includeAllURIs) {
        ProvisioningContext context = new ProvisioningContext(P2Utils.getProvisioningAgent());
        if (!includeAllURIs) {
            context.setMetadataRepositories(repos);
            context.setArtifactRepositories(repos);
        } else {
            URI[] otherURIs = P2Utils.getMetadataRepositoryManager()
                    .getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
            context.setMetadataRepositories(join(otherURIs, repos));

            otherURIs = P2Utils.getArtifactRepositoryManager()
                    .getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
            context.setArtifactRepositories(join(otherURIs, repos));
        }
        return context;
    }

    /**
     * A HashSet drops duplicates and leaves the order unspecified. For example, two known URIs
     * plus one loaded URI that is also known yield two entries.
     */
    private static URI[] join(URI[] otherURIs, URI[] reposArray) {

        Set<URI> uris = new HashSet<>(Arrays.asList(otherURIs));
        uris.addAll(Arrays.asList(reposArray));
        return uris.toArray(new URI[uris.size()]);
    }
}
