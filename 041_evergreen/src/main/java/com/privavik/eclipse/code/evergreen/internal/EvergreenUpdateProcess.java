/*
 * Runs a background Eclipse job that checks an updates manifest against the running p2 profile and
 * prepares an update without installing it. The job finds the profile's root units whose manifest
 * version is higher, picks the newest matching units from the update repository and computes a
 * provisioning plan, first against that repository alone and then against all known repositories.
 * Only the download (collect) phase runs during the job. The install is queued as a runnable that
 * a workbench listener runs after shutdown, and it records the release in configuration
 * preferences once it succeeds. Callers learn the outcome through a CompletableFuture and
 * EvergreenManager state notifications, not through the job's IStatus.
 */
package com.privavik.eclipse.code.evergreen.internal;

import com.privavik.eclipse.code.core.extensions.P2Utils;
import com.privavik.eclipse.code.evergreen.EvergreenManager;
import com.privavik.eclipse.code.evergreen.EvergreenPlugin;
import com.privavik.eclipse.code.evergreen.EvergreenState;
import com.privavik.eclipse.code.evergreen.manifest.ICodeManifest;
import com.privavik.eclipse.code.evergreen.manifest.IInstallRoot;
import com.privavik.eclipse.code.evergreen.manifest.IUpdates;
import com.privavik.eclipse.code.evergreen.p2.CleanBundlesInfo;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.engine.IProvisioningPlan;
import org.eclipse.equinox.p2.engine.PhaseSetFactory;
import org.eclipse.equinox.p2.engine.ProvisioningContext;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.metadata.expression.IExpression;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.planner.IProfileChangeRequest;
import org.eclipse.equinox.p2.query.Collector;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Acts as its own scheduling rule, so the job manager never runs two instances of this job at the
 * same time.
 */
public class EvergreenUpdateProcess extends Job implements ISchedulingRule {

    /**
     * Configuration-scope preference key that holds the manifest release version last installed.
     * It is written only by markUpdated.
     */
    private static final String PREF_INSTALLED_RELEASE = "code.installed-release";

    /**
     * Static and created lazily on the first add. The list holds every FinishInstallation queued
     * during this session, in the order they were added.
     */
    private static List<Runnable> shutdownRunnables;

    /**
     * The first call creates the list and registers a single workbench listener. Later calls only
     * append, so each queued runnable is run once by that one listener.
     */
    private static void addShutdownRunnable( Runnable r ) {
        if( shutdownRunnables == null ) {
            shutdownRunnables = new ArrayList<Runnable>();

            PlatformUI.getWorkbench().addWorkbenchListener( new IWorkbenchListener() {

                // Returning true means this listener never vetoes a workbench shutdown.
                public boolean preShutdown( IWorkbench workbench, boolean forced ) {
                    return true;
                }

                // Runs after the workbench has closed. Each runnable is guarded separately, so a
                // failing one is logged and the ones after it still run.
                public void postShutdown( IWorkbench workbench ) {
                    for( Runnable r : shutdownRunnables ) {
                        try {
                            r.run();
                        } catch( Throwable t ) {
                            EvergreenPlugin.getDefault().log( "Failed to execute runnable on shutdown", t );
                        }
                    }
                }
            } );
        }
        shutdownRunnables.add( r );
    }

    /**
     * Release versions this session has already started to download, shared by all instances. A
     * version is added before the repository is loaded. A later job for the same release therefore
     * reports UP_TO_DATE even if the earlier attempt ended in UPDATE_ERROR.
     */
    private static Set<String> processedManifests = new HashSet<String>();

    private ICodeManifest manifest;
    private IEclipsePreferences prefs;
    /**
     * Supplied by the caller and completed exactly once. The outer finally of run completes it
     * with UPDATE_ERROR if no other path has completed it.
     */
    private CompletableFuture<EvergreenState> result;

    public EvergreenUpdateProcess( ICodeManifest manifest, CompletableFuture<EvergreenState> result ) {
        super( "Updating CodeMix..." );
        this.manifest = manifest;
        // Configuration scope stores the installed release for the whole installation, not per
        // workspace.
        this.prefs = ConfigurationScope.INSTANCE.getNode( "com.privavik.eclipse.code.evergreen" );
        this.result = result;

        // Pairs with contains and isConflicting, so this job blocks any other
        // EvergreenUpdateProcess until it finishes.
        setRule( this );

    }

    /**
     * Every path returns Status.OK_STATUS. Failures are reported only through the log,
     * notifyEvergreenState and the result future, so the job framework never shows an error dialog
     * for this job.
     */
    @Override
    protected IStatus run( IProgressMonitor mon ) {
        // The planned steps are reserved as 2, 10, 20, 20, 15, 5 and 40 units out of the 100 set
        // by beginTask.
        SubMonitor monitor = SubMonitor.convert( mon );
        try {
            IUpdates updatesManifest = manifest.getUpdates();
            assert updatesManifest != null;
            // check Eclipse compatibility and whether this release was already processed
            if( !EvergreenManager.checkEclipseVersion( updatesManifest.getEclipseVersion() )
                            || processedManifests.contains( updatesManifest.getReleaseVersion() ) ) {
                // incompatible; already updated
                EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UP_TO_DATE );
                // Completes without contacting any repository and without touching preferences.
                result.complete( EvergreenState.UP_TO_DATE );
                return Status.OK_STATUS;
            }

            // check the installed version
            String installedVersionStr = prefs.get( PREF_INSTALLED_RELEASE, null );
            // Parse or compare failures are swallowed, and the update carries on as if nothing
            // newer were installed. For example, a stored "2.1.0" against a manifest "2.0.5" gives
            // compareTo >= 0, so the job stops here.
            try {
                Version installed = Version.parseVersion( installedVersionStr );
                Version toInstall = Version.parseVersion( updatesManifest.getReleaseVersion() );
                if( installed.compareTo( toInstall ) >= 0 ) {
                    // up to date update already installed
                    EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UP_TO_DATE );
                    result.complete( EvergreenState.UP_TO_DATE );
                    return Status.OK_STATUS;
                }
            } catch( Exception e ) {
                // ignore
            }

            // the update is possible
            monitor.beginTask( "Preparing for update", 100 );

            // From here on, progress is reported against the 100 units set by beginTask.
            monitor.subTask( "acquiring current P2 profile..." );

            // SELF is the profile of the running installation. The whole update is computed
            // against it.
            IProfile profile = P2Utils.getProfileRegistry().getProfile( IProfileRegistry.SELF );
            if( profile == null ) {
                // it can happen in Eclipse PDE (Eclipse as a runtime)
                if( "true".equals( System.getProperty( "eclipse.pde.launch" ) ) ) {
                    // A PDE launch has no real install profile, so a missing profile there is
                    // treated as nothing to update rather than as an error.
                    EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UP_TO_DATE );
                    result.complete( EvergreenState.UP_TO_DATE );
                } else {
                    EvergreenPlugin.getDefault().log(
                                    "Cannot perform evergreen update as the installation profile cannot be found." );

                    EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                    result.complete( EvergreenState.UPDATE_ERROR );
                }
                return Status.OK_STATUS;
            }
            monitor.worked( 2 );

            monitor.subTask( "querying for root installable units..." );
            // A hand-written query with no expression. perform walks every available unit and
            // keeps only the ones the profile marks as roots.
            IQueryResult<IInstallableUnit> query = profile.available( new IQuery<IInstallableUnit>() {

                @Override
                public IExpression getExpression() {
                    return null;
                }

                @Override
                public IQueryResult<IInstallableUnit> perform( final Iterator<IInstallableUnit> iterator ) {
                    return new Collector<IInstallableUnit>() {
                        {
                            // The loop sits in the instance initializer, so it runs while perform
                            // builds the collector, after Collector's own constructor has set up
                            // the collection.
                            while( iterator.hasNext() ) {
                                accept( iterator.next() );
                            }
                        }

                        @Override
                        public boolean accept( IInstallableUnit iu ) {
                            // The root flag is a profile property, not a unit property, so it is
                            // read through the profile for each unit.
                            if( Boolean.parseBoolean( profile.getInstallableUnitProperty( iu,
                                            "org.eclipse.equinox.p2.type.root" ) ) ) {
                                getCollection().add( iu );
                            }
                            // Returning true keeps Collector semantics of continuing. The
                            // initializer loop visits every unit regardless.
                            return true;
                        }
                    };
                }
            }, monitor.newChild( 10, SubMonitor.SUPPRESS_BEGINTASK ) );

            // Keyed by unit id. If several root units share an id, the one iterated last wins, and
            // units without an id are dropped.
            Map<String, IInstallableUnit> iusMap = new HashMap<String, IInstallableUnit>();
            for( IInstallableUnit iu : query ) {
                if( iu.getId() != null ) {
                    iusMap.put( iu.getId(), iu );
                }
            }

            List<IInstallableUnit> iusToUpdate = new ArrayList<IInstallableUnit>();
            // The Eclipse roots and the binary roots both add the installed units, not their newer
            // versions, to the list. configureProfileChangeRequest later swaps them for repository
            // versions.
            fillRoots( iusMap, updatesManifest.getEclipseRoots(), iusToUpdate );
            fillRoots( iusMap, updatesManifest.getBinaryRoots(), iusToUpdate );
            // Recording the release makes later runs stop at the installed-version check.
            if( iusToUpdate.isEmpty() ) {
                // no updates found; mark as updated
                markUpdated();
                result.complete( EvergreenState.UP_TO_DATE );
                return Status.OK_STATUS;
            }

            // notify
            EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATING );

            monitor.setTaskName( "Preparing for an update" );

            monitor.subTask( "loading CodeMix updates repository..." );

            // Marked here, before any repository access, so repeated jobs for this release stop at
            // the first check for the rest of the session.
            processedManifests.add( updatesManifest.getReleaseVersion() );
            IMetadataRepositoryManager metadataRepositoryManager = P2Utils.getMetadataRepositoryManager();

            IArtifactRepositoryManager artifactRepositoryManager = P2Utils.getArtifactRepositoryManager();
            URI repoURI;
            // An unparseable repository URL ends the run before any repository is added to the
            // managers.
            try {
                repoURI = new URI( updatesManifest.getRepositoryUrl() );
            } catch( URISyntaxException e ) {
                EvergreenPlugin
                                .getDefault()
                                .log( "Updates manifest contains invalid URI: {0}",
                                                e,
                                                updatesManifest.getRepositoryUrl().toString() );

                EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                result.complete( EvergreenState.UPDATE_ERROR );
                return Status.OK_STATUS;
            }

            // Records whether the repository was already known, so that only a repository added by
            // this run is removed again and the managers' known list ends up as before.
            boolean removeMetadataRepo = !metadataRepositoryManager.contains( repoURI );
            IMetadataRepository metadataRepository;
            try {
                metadataRepository = metadataRepositoryManager.loadRepository( repoURI,
                                monitor.newChild( 20 ) );
            } catch( ProvisionException e ) {
                EvergreenPlugin.getDefault().log( "Failed to access metadata repository under {0}",
                                e,
                                repoURI.toString() );
                EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                result.complete( EvergreenState.UPDATE_ERROR );
                return Status.OK_STATUS;
            }

            boolean removeArtifactRepo = !artifactRepositoryManager.contains( repoURI );
            IArtifactRepository artifactRepository;
            try {
                artifactRepository = artifactRepositoryManager.loadRepository( repoURI,
                                monitor.newChild( 20 ) );
            } catch( ProvisionException e ) {
                EvergreenPlugin.getDefault().log( "Failed to access artifact repository under {0}",
                                e,
                                repoURI.toString() );
                // The finally block below is not entered yet, so a metadata repository added by
                // this run must be removed here by hand.
                if( removeMetadataRepo ) {
                    metadataRepositoryManager.removeRepository( metadataRepository.getLocation() );
                }
                EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                result.complete( EvergreenState.UPDATE_ERROR );
                return Status.OK_STATUS;
            }

            try {
                // Starts from the live profile. configureProfileChangeRequest then fills in
                // remove/add pairs only for units that have a newer repository version.
                IProfileChangeRequest changeRequest = P2Utils.getPlanner().createChangeRequest( profile );

                configureProfileChangeRequest( changeRequest, metadataRepository, iusToUpdate );

                // The profile lists roots that are older than the manifest, but the repository
                // offers nothing newer for them, so the release counts as installed.
                if( changeRequest.getAdditions().isEmpty() && changeRequest.getRemovals().isEmpty() ) {
                    // no updates found; mark as updated
                    markUpdated();
                    EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UP_TO_DATE );
                    result.complete( EvergreenState.UP_TO_DATE );
                    return Status.OK_STATUS;
                }

                monitor.subTask( "creating provisioning plan..." );

                IPlanner planner = P2Utils.getPlanner();
                boolean includeAllURIs = false;
                // The first attempt resolves against the update repository alone. includeAllURIs
                // records which context produced the final plan, so the shutdown step can plan
                // with the same one.
                ProvisioningContext context = createContext( repoURI, includeAllURIs );
                IProvisioningPlan plan = planner.getProvisioningPlan( changeRequest,
                                context,
                                monitor.newChild( 15 ) );
                // A null plan triggers one retry with every known metadata and artifact repository
                // added. Failing that, the run ends with UPDATE_ERROR.
                if( plan == null ) {
                    // try again with all known repositories
                    context = createContext( repoURI, true );
                    IProvisioningPlan plan2 = planner.getProvisioningPlan( changeRequest,
                                    context,
                                    monitor.newChild( 5 ) );
                    if( plan2 == null
                                    || plan2.getStatus() != null && plan2.getStatus().getSeverity() >= IStatus.ERROR ) {
                        EvergreenPlugin.getDefault().log(
                                        "Cannot compute provisioning plan. See error log for details" );
                        EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                        result.complete( EvergreenState.UPDATE_ERROR );
                        return Status.OK_STATUS;
                    } else {
                        plan = plan2;
                        // Once plan2 replaces plan, it carries no error status, so the
                        // error-status branch below is skipped and only one fallback ever runs.
                        includeAllURIs = true;
                    }
                }
                // A plan that exists but carries an ERROR or worse severity gets the same single
                // retry against all known repositories.
                if( plan.getStatus() != null && plan.getStatus().getSeverity() >= IStatus.ERROR ) {
                    // try again with all known repositories
                    context = createContext( repoURI, true );
                    IProvisioningPlan plan2 = planner.getProvisioningPlan( changeRequest,
                                    context,
                                    monitor.newChild( 5 ) );
                    if( plan2 == null
                                    || plan2.getStatus() != null && plan2.getStatus().getSeverity() >= IStatus.ERROR ) {
                        EvergreenPlugin.getDefault().log( "Cannot perform the update. Failed to compute provisioning plan.",
                                        new CoreException( plan.getStatus() ) );
                        EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                        result.complete( EvergreenState.UPDATE_ERROR );
                        return Status.OK_STATUS;
                    } else {
                        plan = plan2;
                        includeAllURIs = true;
                    }
                }
                // Either the fallback consumed 5 units through newChild or they are reported here,
                // so the total work is the same on every path.
                if( !includeAllURIs ) {
                    // the fallback planning was not needed
                    monitor.worked( 5 ); // skip this work
                }

                monitor.setTaskName( "Downloading artifacts" );
                monitor.subTask( "" );
                // only download the artifacts now; installation happens on shutdown
                ProvisioningSession session = new ProvisioningSession( P2Utils.getProvisioningAgent() );
                // Runs only the collect phase, which fetches the artifacts. The remaining phases
                // run in FinishInstallation after shutdown, using the change request's additions
                // and the same repository context.
                IStatus downloadStatus =
                                session.performProvisioningPlan( plan,
                                                PhaseSetFactory.createPhaseSetIncluding( new String[] {
                                                                PhaseSetFactory.PHASE_COLLECT } ),
                                                context,
                                                monitor.newChild( 40 ) );

                // Cancellation is checked before the error check, because a CANCEL status would
                // also pass a severity comparison. Both cases end with UPDATE_ERROR and no
                // shutdown runnable.
                if( monitor.isCanceled() || downloadStatus != null && downloadStatus.getSeverity() == IStatus.CANCEL ) {
                    EvergreenPlugin.getDefault().log( "Evergreen update was canceled during download.",
                                    new CoreException( downloadStatus ) );
                    EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                    result.complete( EvergreenState.UPDATE_ERROR );
                    return Status.OK_STATUS;
                }

                // Any ERROR-or-worse download status ends the run before the shutdown runnable is
                // queued, so nothing is installed at shutdown.
                if( downloadStatus != null && downloadStatus.getSeverity() >= IStatus.ERROR ) {
                    EvergreenPlugin.getDefault().log( "Cannot perform the update. Failed to download artifacts.",
                                    new CoreException( downloadStatus ) );
                    EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATE_ERROR );
                    result.complete( EvergreenState.UPDATE_ERROR );
                    return Status.OK_STATUS;
                }

                // prepare the update
                addShutdownRunnable( new FinishInstallation( changeRequest.getAdditions(),
                                repoURI,
                                includeAllURIs ) );

                // notify
                EvergreenManager.getInstance().notifyEvergreenState( EvergreenState.UPDATED );
                // The release is not written to preferences here. markUpdated runs only after the
                // shutdown install returns an OK status, so a failed install lets the next session
                // try again.
                EvergreenManager.getInstance().notifyUpdateRestartPending();
                result.complete( EvergreenState.UPDATED );
            } finally {
                // make sure to clean metadata repositories
                if( removeMetadataRepo ) {
                    // Runs on every path after both repositories loaded, including the early
                    // UP_TO_DATE return, removing only the repositories that this run added.
                    metadataRepositoryManager.removeRepository( metadataRepository.getLocation() );
                }
                if( removeArtifactRepo ) {
                    artifactRepositoryManager.removeRepository( artifactRepository.getLocation() );
                }
            }
        } catch( Throwable t ) {
            // Unexpected failures, including runtime exceptions from p2 calls, are only logged.
            // The finally block below turns them into UPDATE_ERROR.
            EvergreenPlugin.getDefault().log( t );
        } finally {
            // Guarantees the future completes even after a thrown exception, so callers waiting on
            // it are never left hanging.
            if( !result.isDone() ) {
                result.complete( EvergreenState.UPDATE_ERROR );
            }
            monitor.done();
        }
        // Reached only after the catch or after the successful UPDATED path, since every other
        // path has already returned.
        return Status.OK_STATUS;
    }

    /**
     * With includeAllURIs false, both metadata and artifacts resolve from repoURI alone. With
     * true, the managers' known repositories are used with repoURI added in case it was not among
     * them.
     */
    private static ProvisioningContext createContext( URI repoURI, boolean includeAllURIs ) {
        ProvisioningContext context = new ProvisioningContext( P2Utils.getProvisioningAgent() );
        if( !includeAllURIs ) {
            // use only the update repository
            context.setMetadataRepositories( new URI[] { repoURI } );
            context.setArtifactRepositories( new URI[] { repoURI } );
        } else {
            // include all known repositories
            URI[] otherURIs = P2Utils.getMetadataRepositoryManager().getKnownRepositories( 0 );
            // The artifact list is fetched from the artifact manager separately, because the two
            // managers keep their own known lists.
            context.setMetadataRepositories( join( otherURIs, repoURI ) );
            otherURIs = P2Utils.getArtifactRepositoryManager().getKnownRepositories( 0 );
            context.setArtifactRepositories( join( otherURIs, repoURI ) );
        }
        return context;
    }

    /**
     * Goes through a HashSet, so duplicates collapse and the order is not kept. For example, known
     * {A, R} joined with R gives {A, R}.
     */
    private static URI[] join( URI[] otherURIs, URI repoURI ) {
        Set<URI> uris = new HashSet<URI>( Arrays.asList( otherURIs ) );
        uris.add( repoURI );
        return uris.toArray( new URI[uris.size()] );
    }

    /**
     * An inner, not static, class, so markUpdated records the release of the manifest held by the
     * job that queued this runnable.
     */
    private class FinishInstallation implements Runnable {

        /**
         * The additions of the job's change request, which are the newer repository units whose
         * artifacts were already downloaded.
         */
        private Collection<IInstallableUnit> iusToUpdate;
        private URI repositoryURI;
        private boolean includeAllURIs;

        public FinishInstallation( Collection<IInstallableUnit> iusToUpdate,
                        URI repositoryURI,
                        boolean includeAllURIs ) {
            this.iusToUpdate = iusToUpdate;
            this.repositoryURI = repositoryURI;
            this.includeAllURIs = includeAllURIs;
        }

        @Override
        public void run() {
            // Called first, before the profile check, so it runs even when the install is skipped.
            CleanBundlesInfo.registerToBus();

            // The profile is fetched again, because it may have changed between the download and
            // shutdown.
            IProfile profile = P2Utils.getProfileRegistry().getProfile( IProfileRegistry.SELF );
            if( profile == null ) {
                EvergreenPlugin
                                .getDefault()
                                .log( "Cannot finish evergreen update as the installation profile cannot be found." );
                return;
            }
            IPlanner planner = P2Utils.getPlanner();
            // A fresh request is built against the current profile, not the job's old one, so only
            // units that are still older than their targets get changed.
            IProfileChangeRequest changeRequest = planner.createChangeRequest( profile );
            // If every target is already installed, both lists stay empty and nothing is
            // applied.
            copyProfileChanges( profile, changeRequest );

            if( changeRequest.getAdditions().isEmpty() && changeRequest.getRemovals().isEmpty() ) {
                // no changes
                return;
            }

            // Mirrors the job's repository handling, loading, planning and cleaning up, but every
            // failure here is only logged because no caller is waiting.
            IRunnableWithProgress work = new IRunnableWithProgress() {

                @Override
                public void run( IProgressMonitor m ) throws InvocationTargetException, InterruptedException {

                    // The reserved work (20, 20, 40 and 20) adds up to the 100 units. The suppress
                    // flags keep p2's own task names out of the dialog.
                    SubMonitor monitor = SubMonitor.convert( m, "Applying CodeMix update...", 100 );

                    IMetadataRepositoryManager metadataRepositoryManager =
                                    P2Utils.getMetadataRepositoryManager();
                    IArtifactRepositoryManager artifactRepositoryManager =
                                    P2Utils.getArtifactRepositoryManager();

                    monitor.subTask( "Loading repository metadata." );

                    // Same rule as in the job: a repository that was not known before this step is
                    // removed again in the finally below.
                    boolean removeMetadataRepo = !metadataRepositoryManager.contains( repositoryURI );
                    IMetadataRepository metadataRepository;
                    try {
                        metadataRepository = metadataRepositoryManager.loadRepository( repositoryURI,
                                        monitor.newChild( 20,
                                                        SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME ) );
                    } catch( ProvisionException e ) {
                        EvergreenPlugin.getDefault().log( "Failed to access metadata repository under {0}",
                                        e,
                                        repositoryURI.toString() );
                        return;
                    }

                    boolean removeArtifactRepo = !artifactRepositoryManager.contains( repositoryURI );
                    IArtifactRepository artifactRepository;
                    try {
                        artifactRepository = artifactRepositoryManager.loadRepository( repositoryURI,
                                        monitor.newChild( 20,
                                                        SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME ) );
                    } catch( ProvisionException e ) {
                        EvergreenPlugin.getDefault().log( "Failed to access artifact repository under {0}",
                                        e,
                                        repositoryURI.toString() );
                        if( removeMetadataRepo ) {
                            metadataRepositoryManager.removeRepository( metadataRepository.getLocation() );
                        }
                        return;
                    }

                    try {
                        // Uses the same context choice that produced the downloaded plan, so
                        // planning resolves the same units and finds their artifacts already
                        // fetched.
                        ProvisioningContext context =
                                        EvergreenUpdateProcess.createContext( repositoryURI, includeAllURIs );

                        monitor.subTask( "Calculating requirements and dependencies." );
                        IProvisioningPlan plan = planner.getProvisioningPlan( changeRequest,
                                        context,
                                        monitor.newChild( 40,
                                                        SubMonitor.SUPPRESS_BEGINTASK | SubMonitor.SUPPRESS_SETTASKNAME ) );
                        if( plan == null ) {
                            EvergreenPlugin.getDefault().log(
                                            "Cannot compute provisioning plan. See error log for details" );
                            return;
                        }
                        if( plan.getStatus() != null && plan.getStatus().getSeverity() >= IStatus.ERROR ) {
                            EvergreenPlugin.getDefault()
                                            .log( "Cannot perform the update. Failed to compute provisioning plan.",
                                                            new CoreException( plan.getStatus() ) );
                            return;
                        }

                        monitor.subTask( "" );
                        ProvisioningSession session = new ProvisioningSession( P2Utils.getProvisioningAgent() );
                        // The default phase set minus collect performs the real install. It relies
                        // on the artifacts fetched during the job's collect phase.
                        IStatus updateStatus =
                                        session.performProvisioningPlan( plan,
                                                        PhaseSetFactory
                                                                        .createDefaultPhaseSetExcluding( new String[] {
                                                                                        PhaseSetFactory.PHASE_COLLECT } ),
                                                        context,
                                                        monitor.newChild( 20,
                                                                        SubMonitor.SUPPRESS_BEGINTASK
                                                                                        | SubMonitor.SUPPRESS_SETTASKNAME ) );
                        // An ERROR-or-worse status leaves the preferences untouched, so the update
                        // is attempted again in a later session.
                        if( updateStatus != null && updateStatus.getSeverity() >= IStatus.ERROR ) {
                            EvergreenPlugin.getDefault().log( "Failed to apply CodeMix update.",
                                            new CoreException( updateStatus ) );
                        } else {
                            // Only a fully OK status records the release. A warning status leaves
                            // it unrecorded, and the installed-version check will not stop the
                            // next run.
                            if( updateStatus.isOK() ) {
                                // updated
                                markUpdated();
                            }
                        }
                    } finally {
                        // Runs on every path after both repositories loaded, including the plan
                        // failures that return early.
                        if( removeMetadataRepo ) {
                            metadataRepositoryManager.removeRepository( metadataRepository.getLocation() );
                        }
                        if( removeArtifactRepo ) {
                            artifactRepositoryManager.removeRepository( artifactRepository.getLocation() );
                        }
                    }
                }
            };
            // Created with no parent shell, because the workbench windows are already closed when
            // this runs.
            ProgressMonitorDialog dialog = new ProgressMonitorDialog( null );
            try {
                // fork true runs the work on a separate thread, and cancelable false hides the
                // cancel button, so the install cannot be aborted from the dialog.
                dialog.run( true, false, work );
            } catch( InvocationTargetException e ) {
                EvergreenPlugin.getDefault().log( e.getTargetException() );
            } catch( InterruptedException e ) {
                // ok; abort
            }

        }

        /**
         * Turns the downloaded target units into remove/add pairs against the current profile. The
         * loop label lets the inner loop skip a whole target.
         */
        private void copyProfileChanges( IProfile profile, IProfileChangeRequest changeRequest ) {
            // Continuing the labelled loop skips only this unit. A unit that is already current is
            // neither removed nor added, and later units in iusToUpdate are still processed.
            nextUpdate : for( final IInstallableUnit toUpdate : iusToUpdate ) {
                // Captured for the query below, which matches installed units by this exact id.
                final String id = toUpdate.getId();

                IQuery<IInstallableUnit> query = new IQuery<IInstallableUnit>() {

                    @Override
                    public IExpression getExpression() {
                        return null;
                    }

                    @Override
                    public IQueryResult<IInstallableUnit> perform( final Iterator<IInstallableUnit> iterator ) {
                        return new Collector<IInstallableUnit>() {
                            {
                                while( iterator.hasNext() ) {
                                    accept( iterator.next() );
                                }
                            }

                            @Override
                            public boolean accept( IInstallableUnit iu ) {
                                if( id.equals( iu.getId() ) ) {
                                    getCollection().add( iu );
                                }
                                return true;
                            }
                        };
                    }
                };
                // Queries the whole profile, not only root units, so every installed version with
                // this id is considered.
                IQueryResult<IInstallableUnit> installedVersions = profile.query( query, null );
                IInstallableUnit toRemove = null;
                // toRemove ends up as the last installed unit with this id. Any installed version
                // at or above the target skips the unit before a removal is queued.
                for( IInstallableUnit installedVersion : installedVersions ) {
                    toRemove = installedVersion;
                    if( toUpdate.getVersion().compareTo( installedVersion.getVersion() ) <= 0 ) {
                        // an installed version is already current; skip this unit
                        continue nextUpdate;
                    }
                }

                // For example, with a target of 1.2 and a single installed 1.0, the request
                // removes 1.0 and adds 1.2.
                changeRequest.remove( toRemove );
                changeRequest.add( toUpdate );
            }
        }
    }

    /**
     * For each installed root that needs an update, this asks the update repository for all units
     * with the same id and keeps the highest version that is strictly above the installed one.
     * When it finds one, the request removes the installed unit and adds that one.
     */
    private void configureProfileChangeRequest( IProfileChangeRequest changeRequest,
                    IMetadataRepository metadataRepository,
                    List<IInstallableUnit> iusToUpdate ) {

        for( IInstallableUnit iu : iusToUpdate ) {
            IInstallableUnit toAdd = iu;
            final String id = iu.getId();
            IQuery<IInstallableUnit> query = new IQuery<IInstallableUnit>() {

                @Override
                public IExpression getExpression() {
                    return null;
                }

                @Override
                public IQueryResult<IInstallableUnit> perform( final Iterator<IInstallableUnit> iterator ) {
                    return new Collector<IInstallableUnit>() {
                        {
                            while( iterator.hasNext() ) {
                                accept( iterator.next() );
                            }
                        }

                        @Override
                        public boolean accept( IInstallableUnit iu ) {
                            if( id.equals( iu.getId() ) ) {
                                getCollection().add( iu );
                            }
                            return true;
                        }
                    };
                }
            };

            // A null monitor is passed, so this query does not report progress to the job.
            IQueryResult<IInstallableUnit> toInstall = metadataRepository.query( query, null );
            for( IInstallableUnit possibleToAdd : toInstall ) {
                // Strictly-greater comparison keeps the highest version. For example, installed
                // 1.0 with repository versions 1.1 and 1.2 ends with toAdd at 1.2, while a
                // repository holding only 1.0 or lower leaves toAdd unchanged.
                if( toAdd.getVersion().compareTo( possibleToAdd.getVersion() ) < 0 ) {
                    toAdd = possibleToAdd;
                }
            }
            // A reference comparison: toAdd differs from iu only when the repository offered
            // something newer, so units that are already current add nothing to the request.
            if( toAdd != iu ) {
                changeRequest.remove( iu );
                changeRequest.add( toAdd );
            }
        }
    }

    /**
     * The release version is read from the manifest again at call time and becomes the value the
     * installed-version check in run compares against.
     */
    private void markUpdated() {
        prefs.put( PREF_INSTALLED_RELEASE, manifest.getUpdates().getReleaseVersion() );
        try {
            // The flush makes the value persist. If it fails, the failure is only logged, so the
            // in-memory value may be lost at exit and the update could be offered again.
            prefs.flush();
        } catch( BackingStoreException e ) {
            EvergreenPlugin.getDefault().log( "Cannot save the installed release version to preferences.", e );
        }
    }

    /**
     * Appends an installed root unit when the manifest lists the same id with a strictly higher
     * version. Manifest roots whose id is not among the profile's roots are ignored.
     */
    private void fillRoots( Map<String, IInstallableUnit> iusMap,
                    List<? extends IInstallRoot> installRoots,
                    List<IInstallableUnit> iusToUpdate ) {
        Iterator<? extends IInstallRoot> iter;
        for( iter = installRoots.iterator(); iter.hasNext(); ) {
            IInstallRoot root = iter.next();
            Version irv;
            try {
                // An unparseable manifest version is logged and that root is skipped, and the
                // remaining roots are still checked.
                irv = Version.parseVersion( root.getVersion() );
            } catch( Exception e ) {
                EvergreenPlugin.getDefault().log( "Problems parsing {0} version: {1}",
                                e,
                                root.getId(),
                                root.getVersion() );
                continue;
            }

            // For example, a manifest root at "3.2.0" and an installed 3.1.0 give compareTo > 0,
            // so the installed unit is queued, while an equal or lower manifest version adds
            // nothing.
            IInstallableUnit iu = iusMap.get( root.getId() );
            if( iu != null ) {
                if( irv.compareTo( iu.getVersion() ) > 0 ) {
                    // update exists
                    iusToUpdate.add( iu );
                }
            }
        }
    }

    /**
     * A rule contains only itself, so this job cannot run nested rules of any other kind within
     * it.
     */
    @Override
    public boolean contains( ISchedulingRule rule ) {
        if( rule == this ) {
            return true;
        }
        return false;
    }

    /**
     * Any two instances conflict, whatever manifest they carry, so update jobs run strictly one
     * after another.
     */
    @Override
    public boolean isConflicting( ISchedulingRule rule ) {
        return rule instanceof EvergreenUpdateProcess;
    }

}
