/*
 * Checks an update manifest against the running installation's p2 profile. When newer root units
 * are listed, it either announces the update or downloads it and leaves the actual install for
 * workbench shutdown. run filters out incompatible or already processed releases and collects
 * installed root IUs whose manifest version is higher. It then builds a remove/add change request
 * from the best repository versions, plans it and performs only the collect phase. The request's
 * additions go to a FinishInstallation in a static shutdown list, which replans against the
 * profile at shutdown and runs the remaining phases.
 */
package com.privavik.eclipse.webclipse.evergreen.internal;

import com.privavik.eclipse.webclipse.evergreen.EvergreenManager;
import com.privavik.eclipse.webclipse.evergreen.EvergreenPlugin;
import com.privavik.eclipse.webclipse.evergreen.internal.ui.CheckForUpdatesCommand;
import com.privavik.eclipse.webclipse.evergreen.internal.ui.NotificationPopupDialog;
import com.privavik.eclipse.webclipse.evergreen.manifest.IEvergreenManifest;
import com.privavik.eclipse.webclipse.evergreen.manifest.IInstallRoot;
import com.privavik.eclipse.webclipse.evergreen.manifest.IUpdates;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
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
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Acts as its own scheduling rule, so the job manager serializes all instances; see contains and
 * isConflicting.
 */
public class EvergreenUpdateProcess extends Job implements ISchedulingRule {

	/**
	 * Configuration-scope preference key holding the release that markUpdated last recorded as
	 * current; run compares it with the manifest release to skip work.
	 */
	private static final String PREF_INSTALLED_RELEASE = "webclipse.installed-release";

	/**
	 * Created lazily together with the one workbench listener that drains it; null means no
	 * listener has been registered yet.
	 */
	private static List<Runnable> shutdownRunnables;

	private static void addShutdownRunnable(Runnable r) {
		// Only the first call registers the listener, so later calls just append, and each
		// runnable runs once, in the order added, after the workbench shuts down.
		if (shutdownRunnables == null) {
			shutdownRunnables = new ArrayList<>();
			PlatformUI.getWorkbench()
					.addWorkbenchListener(new IWorkbenchListener() {

						@Override
						public boolean preShutdown(IWorkbench workbench,
								boolean forced) {
							// Never vetoes shutdown; the work happens in postShutdown.
							return true;
						}

						@Override
						public void postShutdown(final IWorkbench workbench) {
							for (Runnable r : shutdownRunnables) {
								// Each runnable is guarded separately, so one failure is logged
								// and the rest still run.
								try {
									r.run();
								} catch (Throwable t) {
									EvergreenPlugin
											.getDefault()
											.log("Failed to execute runnable on shutdown",
													t);
								}
							}

						}

					});
		}
		shutdownRunnables.add(r);
	}

	/**
	 * Release versions that reached the download stage in this JVM, shared by all instances, so a
	 * later check for the same release returns at the early filter.
	 */
	private static Set<String> processedManifests = new HashSet<>();

	private IEvergreenManifest manifest;
	private IEclipsePreferences prefs;

	/**
	 * When true, each exit path reports its outcome to the user and the installed-release
	 * preference does not cut the check short.
	 */
	private boolean notifyImmediately;

	/**
	 * Forces installation even when the package type or the auto-update setting would only allow a
	 * notification.
	 */
	private boolean userForced;

	/**
	 * Set by configureProfileChangeRequest when any best-version lookup throws; it stops the
	 * release from being recorded as installed.
	 */
	private boolean lookupFailed;

	public EvergreenUpdateProcess(IEvergreenManifest manifest,
			boolean notifyImmediately) {
		this(manifest, notifyImmediately, false);
	}

	public EvergreenUpdateProcess(IEvergreenManifest manifest,
			boolean notifyImmediately, boolean userForced) {
		super("Updating DevStyle...");
		this.manifest = manifest;
		prefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.webclipse.evergreen");
		this.notifyImmediately = notifyImmediately;
		this.userForced = userForced;
		// With this as the rule, isConflicting rejects every other EvergreenUpdateProcess, so two
		// update jobs never run at the same time.
		setRule(this);
	}

	protected IStatus run(IProgressMonitor mon) {
		if (EvergreenManager.isPartOfSDCPackage()) {
			return Status.OK_STATUS;
		}

		IUpdates updatesManifest = manifest.getUpdates();
		assert (updatesManifest != null);
		// Stops when the manifest targets another Eclipse version or this release was already sent
		// down the download path in this session; an explicit check still reports that no update
		// is available.
		if (!EvergreenManager.checkEclipseVersion(updatesManifest
				.getEclipseVersion())
				|| processedManifests.contains(updatesManifest
						.getReleaseVersion())) {
			if (notifyImmediately) {
				CheckForUpdatesCommand.showInfo(false);
			}
			return Status.OK_STATUS;
		}

		// A stored or manifest value that fails to parse falls through to the full check. Example:
		// stored 2.1.0 and manifest 2.1.0 compare equal, so a background run returns here, while
		// with notifyImmediately the profile is checked anyway.
		String installedVersionStr = prefs
				.get(PREF_INSTALLED_RELEASE, null);
		try {
			Version installed = Version.parseVersion(installedVersionStr);
			Version toInstall = Version.parseVersion(updatesManifest
					.getReleaseVersion());
			if (!notifyImmediately && installed.compareTo(toInstall) >= 0) {
				return Status.OK_STATUS;
			}
		} catch (Exception e) {
			// go for full update on exception
		}

		SubMonitor monitor = SubMonitor.convert(mon);
		monitor.beginTask("Preparing for update", 100);

		monitor.subTask("acquiring current P2 profile...");

		// SELF is the profile of the running installation; without it nothing can be compared, so
		// the job ends quietly and only an explicit check reports an error.
		IProfile profile = P2Utils.getProfileRegistry().getProfile(
				IProfileRegistry.SELF);
		if (profile == null) {
			EvergreenPlugin
					.getDefault()
					.log("Cannot perform evergreen update as the installation profile cannot be found.");
			if (notifyImmediately) {
				CheckForUpdatesCommand.showInfo(new Exception());
			}
			return Status.OK_STATUS; // ignore failure
		}
		monitor.worked(2);

		List<? extends IInstallRoot> eclipseRootsToUpdate = updatesManifest
				.getEclipseRoots();

		Map<String, IInstallableUnit> iusMap = new HashMap<>();
		Set<IInstallableUnit> makeRoots = new HashSet<>();
		// Builds iusMap from the first installed IU matching each eclipse root id. Only units the
		// profile marks as roots qualify, except theming ids, which are kept even when installed
		// as dependencies and are then queued in makeRoots for promotion.
		for (IInstallRoot root : eclipseRootsToUpdate) {
			String rootId = root.getId();
			IQueryResult<IInstallableUnit> matches = profile.query(
					QueryUtil.createIUQuery(rootId), new NullProgressMonitor());
			if (!matches.isEmpty()) {
				IInstallableUnit iu = matches.iterator().next();
				boolean isRoot = Boolean.parseBoolean(profile
						.getInstallableUnitProperty(iu,
								"org.eclipse.equinox.p2.type.root"));

				/*
				 * theming IUs are kept even when they are not roots
				 */
				if (!rootId.startsWith("com.privavik.eclipse.theming")) {
					if (!isRoot) { // skip non-root IUs
						continue;
					}
				}
				iusMap.put(iu.getId(), iu);
				if (!isRoot) {
					makeRoots.add(iu);
				}
			}
		}

		// Both manifest lists are matched against the same iusMap, so a binary root only counts
		// when its id was found through the eclipse roots loop above. An IU is queued when the
		// manifest version is strictly higher, for example 3.2.0 over an installed 3.1.5.
		List<IInstallableUnit> iusToUpdate = new ArrayList<>();
		fillRoots(iusMap, eclipseRootsToUpdate, iusToUpdate);
		fillRoots(iusMap, updatesManifest.getBinaryRoots(), iusToUpdate);
		// Nothing installed is older than the manifest, so the release is recorded as current and
		// later background runs stop at the preference check.
		if (iusToUpdate.isEmpty()) {
			markUpdated();
			if (notifyImmediately) {
				CheckForUpdatesCommand.showInfo(false);
			}
			return Status.OK_STATUS;
		}

		// Unless the user forced it, SDC packages and installations with auto-update off only get
		// an availability notification, and the job ends here.
		if (userForced) {
			// continue to install
		} else if (EvergreenManager.isSDCPackage()
				|| !EvergreenManager.isAutoUpdateEnabled()) {
			// do not install, only notify that an update is available
			NotificationPopupDialog.showUpdateAvailableNotification(manifest,
					true, notifyImmediately);
			return Status.OK_STATUS;
		}

		if (notifyImmediately) {
			CheckForUpdatesCommand.showInfo(true);
		}
		
		monitor.setTaskName("Preparing for an update");
		monitor.subTask("loading DevStyle updates repository...");
		// Recorded before any repository work, so not even a failed download below is retried by
		// another run for the same release in this session.
		processedManifests.add(updatesManifest.getReleaseVersion());
		
		// Loads the manifest's repositories; the finally block clears them however this try exits.
		RepositoryController repoController = new RepositoryController(
				manifest.getUpdates().getRepositoryUrls(), monitor);
		try {

			IProfileChangeRequest changeRequest = P2Utils.getPlanner()
					.createChangeRequest(profile);
			configureProfileChangeRequest(changeRequest, repoController,
					iusToUpdate, makeRoots);

			// No repository offers a different version, so the installed versions are treated as
			// current, unless a lookup failed or no update repository could be loaded.
			if (changeRequest.getAdditions().isEmpty()
					&& changeRequest.getRemovals().isEmpty()) {
				if (!lookupFailed && !repoController.metadataRepos.isEmpty()) {
					markUpdated(); // currently installed versions are the latest
				}
				return Status.OK_STATUS;
			}

			monitor.subTask("creating provisioning plan...");

			IPlanner planner = P2Utils.getPlanner();
			boolean includeAllURIs = false;
			// The first plan uses only the manifest repositories. A null plan or an error status
			// triggers one retry that adds every repository known to the managers. The retry's
			// plan is used only if it has no error status; otherwise the job logs and ends.
			ProvisioningContext context = createContext(
					repoController.getRepositoriesUris(), includeAllURIs);
			IProvisioningPlan plan = planner.getProvisioningPlan(
					changeRequest, context, monitor.newChild(15));
			if (plan == null) {
				context = createContext(
						repoController.getRepositoriesUris(),
						includeAllURIs = true);
				IProvisioningPlan plan2 = planner.getProvisioningPlan(
						changeRequest, context, monitor.newChild(5));
				if (plan2 == null
						|| plan2.getStatus() != null
						&& plan2.getStatus().getSeverity() >= IStatus.ERROR) {
					EvergreenPlugin
							.getDefault()
							.log("Cannot compute provisioning plan. See error log for details");
					return Status.OK_STATUS; // ignore failure
				}
				plan = plan2;
			}
			if (plan.getStatus() != null
					&& plan.getStatus().getSeverity() >= IStatus.ERROR) {
				// repeat with including all URIs
				context = createContext(
						repoController.getRepositoriesUris(),
						includeAllURIs = true);
				IProvisioningPlan plan2 = planner.getProvisioningPlan(
						changeRequest, context, monitor.newChild(5));
				if (plan2 == null
						|| plan2.getStatus() != null
						&& plan2.getStatus().getSeverity() >= IStatus.ERROR) {
					EvergreenPlugin
							.getDefault()
							.log("Cannot perform the update. Failed to compute provisioning plan.",
									new CoreException(plan2 != null ? plan2.getStatus() : plan.getStatus()));
					return Status.OK_STATUS; // ignore failure
				}
				plan = plan2;
			}

			// Keeps progress totals equal: without a retry these 5 ticks stand in for the retry
			// child, so either path spends 15 plus 5 ticks on planning.
			if (!includeAllURIs) {
				monitor.worked(5);
			}

			monitor.setTaskName("Downloading artifacts");
			monitor.subTask("");

			ProvisioningSession session = new ProvisioningSession(
					P2Utils.getProvisioningAgent());
			// Only the collect phase runs now, downloading the artifacts; installing them is left
			// to FinishInstallation at shutdown.
			IStatus downloadStatus = session
					.performProvisioningPlan(
							plan,
							PhaseSetFactory
									.createPhaseSetIncluding(new String[] { PhaseSetFactory.PHASE_COLLECT }),
							context, monitor.newChild(40));
			if (downloadStatus != null
					&& downloadStatus.getSeverity() >= IStatus.ERROR) {
				EvergreenPlugin
						.getDefault()
						.log("Cannot perform the update. Failed to download artifacts.",
								new CoreException(downloadStatus));
				return Status.OK_STATUS; // ignore failure
			}
			// The additions carry the new IU versions, and includeAllURIs is passed on so the
			// shutdown plan uses the repository set that succeeded here. markUpdated is not called
			// on this path.
			addShutdownRunnable(new FinishInstallation(changeRequest
					.getAdditions(), repoController, includeAllURIs));

			if (notifyImmediately || userForced) {
				NotificationPopupDialog.showUpdateDownloadedNotification(
						updatesManifest, true);
			}
		} finally {
			repoController.clearRepositories();
		}

		return Status.OK_STATUS;
	}

	/**
	 * Builds the p2 context used for planning and provisioning. With includeAllURIs false, only
	 * the given URIs are searched, for metadata and artifacts alike. With true, each list is the
	 * union of that manager's known repositories and the given URIs.
	 */
	static ProvisioningContext createContext(URI[] uris,
			boolean includeAllURIs) {
		ProvisioningContext context = new ProvisioningContext(
				P2Utils.getProvisioningAgent());
		if (!includeAllURIs) {
			context.setMetadataRepositories(uris);
			context.setArtifactRepositories(uris);
		} else {
			URI[] otherURIs = P2Utils.getMetadataRepositoryManager()
					.getKnownRepositories(0);
			context.setMetadataRepositories(join(otherURIs, uris));
			otherURIs = P2Utils.getArtifactRepositoryManager()
					.getKnownRepositories(0);
			context.setArtifactRepositories(join(otherURIs, uris));
		}
		return context;
	}

	private static URI[] join(URI[] otherURIs, URI[] reposArray) {
		// The HashSet drops URIs present in both arrays, so the result has no duplicates and no
		// fixed order.
		Set<URI> uris = new HashSet<>(Arrays.asList(otherURIs));
		uris.addAll(Arrays.asList(reposArray));
		return uris.toArray(new URI[uris.size()]);
	}

	private void configureProfileChangeRequest(
			IProfileChangeRequest changeRequest,
			RepositoryController repoController,
			List<IInstallableUnit> iusToUpdate, Set<IInstallableUnit> makeRoots) {
		// install new versions of roots
		// this works on a per IU basis and only replaces
		// extensions that are already installed
		for (IInstallableUnit iu : iusToUpdate) {
			try {
				// Any exception from the lookup or the comparison leaves that IU unchanged, so one
				// bad IU does not block the rest, but the release is then not recorded as installed.
				IInstallableUnit toAdd = repoController.getBestVersionForIU(iu);
				// An IU is swapped only when the repository offers a different object with a
				// different version; an equal version leaves the request untouched. A null result
				// throws in the version check and is handled by the catch below.
				if (toAdd != iu
						&& !iu.getVersion().equals(toAdd.getVersion())) { // check if
																// better version
																// is present
					changeRequest.remove(iu); // uninstall current version
					changeRequest.add(toAdd); // install new one
				}
			} catch (Exception e) {
				lookupFailed = true;
			}
		}
		// add roots for promoted IUs
		for (IInstallableUnit iu : makeRoots) {
			// Promoted theming IUs are marked as profile roots within the same change request.
			changeRequest.setInstallableUnitProfileProperty(iu,
					IProfile.PROP_PROFILE_ROOT_IU, Boolean.TRUE.toString());
		}
	}

	/**
	 * Stores the manifest release as the installed release and flushes at once; a flush failure is
	 * only logged, and the value may then not be saved.
	 */
	private void markUpdated() {
		prefs.put(PREF_INSTALLED_RELEASE,
				manifest.getUpdates().getReleaseVersion());
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			EvergreenPlugin
					.getDefault()
					.log("Cannot save the installed release version to preferences.",
							e);
		}
	}

	/**
	 * A root whose version fails to parse is logged and skipped; roots absent from iusMap are
	 * ignored.
	 */
	private void fillRoots(Map<String, IInstallableUnit> iusMap,
			List<? extends IInstallRoot> installRoots,
			List<IInstallableUnit> iusToUpdate) {
		for (IInstallRoot root : installRoots) {
			Version irv;
			try {
				irv = Version.parseVersion(root.getVersion());
			} catch (Exception e) {
				// failed to parse the version
				EvergreenPlugin.getDefault().log(
						"Problems parsing {0} version: {1}", e,
						new String[] { root.getId(), root.getVersion() });
				continue;
			}
			IInstallableUnit iu = iusMap.get(root.getId());
			if (iu != null) {
				if (irv.compareTo(iu.getVersion()) > 0) {
					iusToUpdate.add(iu);
				}
			}
		}
	}

	/**
	 * Runs at workbench shutdown to install the IUs that run already downloaded. It replans
	 * against the profile as found at that time, so units that are already equal or newer are left
	 * alone.
	 */
	public static class FinishInstallation implements Runnable {

		private Collection<IInstallableUnit> iusToUpdate;
		boolean includeAllURIs;
		RepositoryController repoController;

		public FinishInstallation(Collection<IInstallableUnit> iusToUpdate,
				RepositoryController repoController, boolean includeAllURIs) {
			this.iusToUpdate = iusToUpdate;
			this.repoController = repoController;
			this.includeAllURIs = includeAllURIs;
		}

		@Override
		public void run() {

			// Re-reads the SELF profile because it may have changed since the download.
			IProfile profile = P2Utils.getProfileRegistry().getProfile(
					IProfileRegistry.SELF);
			if (profile == null) {
				EvergreenPlugin
						.getDefault()
						.log("Cannot finish evergreen update as the installation profile cannot be found.");
				return; // ignore failure
			}

			final IPlanner planner = P2Utils.getPlanner();
			final IProfileChangeRequest changeRequest = planner.createChangeRequest(profile);
			// An empty request means every IU is already current, so no dialog is shown.
			copyProfileChanges(profile, changeRequest);
			if(changeRequest.getAdditions().isEmpty() && changeRequest.getRemovals().isEmpty()) {
				return; // no IUs to update
			}
			
			// Planning and the remaining phases run inside a forked, non-cancelable progress
			// dialog, and every failure is logged and otherwise ignored.
			IRunnableWithProgress work = new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor m)
						throws InvocationTargetException, InterruptedException {

					SubMonitor monitor = SubMonitor.convert(m,
							"Applying DevStyle update...", 100);

					ProvisioningContext context = createContext(
							repoController.getRepositoriesUris(), includeAllURIs);
					monitor.subTask("Calculating requirements and dependencies.");
					IProvisioningPlan plan = planner.getProvisioningPlan(
							changeRequest, context, monitor.newChild(40, 6));
					if (plan == null) {
						EvergreenPlugin
								.getDefault()
								.log("Cannot compute provisioning plan. See error log for details");
						return; // ignore failure
					}
					if (plan.getStatus() != null
							&& plan.getStatus().getSeverity() >= IStatus.ERROR) {
						EvergreenPlugin
								.getDefault()
								.log("Cannot perform the update. Failed to compute provisioning plan.",
										new CoreException(plan.getStatus()));
						return; // ignore failure
					}

					monitor.subTask("");

					ProvisioningSession session = new ProvisioningSession(
							P2Utils.getProvisioningAgent());
					// Runs the default phases minus collect, because the artifacts were downloaded
					// when the job ran.
					IStatus updateStatus = session
							.performProvisioningPlan(
									plan,
									PhaseSetFactory
											.createDefaultPhaseSetExcluding(new String[] {
													PhaseSetFactory.PHASE_COLLECT }),
									context, monitor.newChild(20, 6));
					if (updateStatus != null
							&& updateStatus.getSeverity() >= IStatus.ERROR) {
						EvergreenPlugin.getDefault()
								.log("Failed to apply update.",
										new CoreException(updateStatus));
					}

				}
			};
			ProgressMonitorDialog dialog = new ProgressMonitorDialog(null);
			try {
				dialog.run(true, false, work);
			} catch (InvocationTargetException e1) {
				EvergreenPlugin.getDefault().log(e1.getTargetException());
			} catch (InterruptedException e) {
				// ignored
			}
		}

		private void copyProfileChanges(IProfile profile,
				final IProfileChangeRequest changeRequest) {
			// For each IU to install, finds every installed unit with the same id. If any of them
			// is equal or newer, the IU is skipped; otherwise the last one seen is removed and the
			// IU added. Example: installed 1.0 and toUpdate 1.2 gives remove 1.0, add 1.2, while
			// an installed 1.3 skips it.
			nextUpdate: for (IInstallableUnit toUpdate : iusToUpdate) {
				final String id = toUpdate.getId();
				IQueryResult<IInstallableUnit> installedVersions = profile
						.query(new IQuery<IInstallableUnit>() {

							@Override
							public IQueryResult<IInstallableUnit> perform(
									Iterator<IInstallableUnit> iterator) {
								// The Collector drains the whole iterator in its initializer and
								// keeps units whose id matches; accept returns true, so iteration
								// never stops early.
								return new Collector<IInstallableUnit>() {
									{
										while (iterator.hasNext()) {
											accept(iterator.next());
										}
									}

									@Override
									public boolean accept(
											IInstallableUnit iu) {
										if (id.equals(iu.getId()))
											getCollection().add(iu);
										return true;
									}
								};
							}

							@Override
							public IExpression getExpression() {
								return null;
							}
						}, null);
				IInstallableUnit toRemove = null;
				// skip this unit once an installed version is at least as
				// new as toUpdate
				for (IInstallableUnit installedVersion : installedVersions) {
					toRemove = installedVersion;
					if (toUpdate.getVersion().compareTo(
							installedVersion.getVersion()) <= 0) {
						continue nextUpdate;
					}
				}
				// toRemove stays null when nothing with that id is installed, and then the IU is
				// only added.
				if (toRemove != null) {
					changeRequest.remove(toRemove);
				}
				if (toUpdate != null) {
					changeRequest.add(toUpdate);
				}
			}
		}
	}

	/**
	 * Only this very instance is contained, so no other rule can be nested inside this job's rule.
	 */
	@Override
	public boolean contains(ISchedulingRule rule) {
		if (rule == this) {
			return true;
		}
		return false;
	}

	/**
	 * Any two update processes conflict, even with different manifests, so the job manager runs
	 * them one after another.
	 */
	@Override
	public boolean isConflicting(ISchedulingRule rule) {
		return rule instanceof EvergreenUpdateProcess;
	}
}
