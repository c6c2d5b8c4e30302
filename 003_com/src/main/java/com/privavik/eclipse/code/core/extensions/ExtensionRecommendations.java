/*
 * Reports pack installs and keeps the sets of pack ids already offered and already reported. A
 * delayed background job waits for the engine, then reads installable units flagged as pack
 * installs from the running p2 profile, marks their pack ids as focused technologies, and compares
 * installed extensions with the available packs to report packs installed outside p2. Offered and
 * reported ids are stored as comma-joined strings in both instance and configuration scope; reads
 * union the two, writes overwrite both.
 */
package com.privavik.eclipse.code.core.extensions;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.common.PrivavikProduct;
import com.privavik.eclipse.code.core.engine.EngineService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;

public class ExtensionRecommendations {
	public static void scheduleInstallTracking() {
		Job job = new Job("Installation check") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// The check is handed to the engine so it runs once the engine is ready; the job's
				// OK status says nothing about the check's outcome.
				EngineService.getEngine().runWhenReady(() -> {
					checkPacksInP2Profile();					
				});
				return Status.OK_STATUS;
			}
			
		};
		
		// A system job is kept out of the progress views, and the 23000 ms delay starts the check
		// about 23 seconds after scheduling.
		job.setSystem(true);
		job.schedule(23000);
	}
	
	protected static void checkPacksInP2Profile() {
		Set<String> packsReported = getPackIDsReported();
		
		try {
			IProfileRegistry registry = P2Utils.getProfileRegistry();
			IProfile profile = registry.getProfile(IProfileRegistry.SELF);
			if (profile != null) {
				IQueryResult<IInstallableUnit> ius = profile.query(QueryUtil.createIUPropertyQuery("codemix.pack.install", "true"), new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$
				
				if (!ius.isEmpty()) {
					reportCodeMixInstallIfNeeded();
				}
				Set<String> installedIUPacks = new HashSet<>();
				// Units without a pack extension property are skipped; the rest mark their pack as
				// focused and as installed through p2, so it is not reported again below.
				ius.toSet().stream().forEach(iu -> {
					String packID = iu.getProperty("codemix.pack.extension"); //$NON-NLS-1$
					if (packID != null) {
						PrivavikProduct.getCurrentProduct().addFocusedTechnology(packID);
						installedIUPacks.add(packID);
					}
				});
				
				// Runs once the available packs arrive, then blocks on the installed-extension
				// list inside that callback; a failure in either stage ends in the exceptionally
				// handler, which logs it.
				ExtensionsService.getInstance().getAvailablePacks().thenAccept(allPacks -> 
				ExtensionsService.getInstance().getInstalledExtensions(false).join().stream().forEach(e -> {
					String id = e.getId().toLowerCase();
					if (id.startsWith("codemix.")) { //$NON-NLS-1$
						// The id was lower-cased first, so the pack id left after the
						// eight-character prefix is lower case and only matches packs whose ids
						// are lower case too.
						String packID = id.substring(8);
						// Packs installed through p2 or already listed as reported are skipped,
						// and only packs with a reporting id are reported.
						if (!installedIUPacks.contains(packID) && !packsReported.contains(packID)) {
							final Optional<AvailablePack> match = allPacks.stream().filter(p -> p.getId().equals(packID)).findFirst();
							if (match.isPresent()) {
								AvailablePack pack = match.get();
								if (pack.getReportingID() != null) {
									reportPackInstall(packID, pack.getReportingID());
								}
							}
						}
					}
				})).exceptionally(t -> {
					CodeCore.getDefault().log(new Exception(t));
					return null;
				});
			}
		}
		catch (Exception e) {
			// Catches failures raised while querying the profile; the asynchronous part logs its
			// own errors.
			CodeCore.getDefault().log(e);
		}
	}

	/**
	 * Both report paths return early without the marketplace client bundle, and then nothing is
	 * tracked or recorded.
	 */
	private static void reportCodeMixInstallIfNeeded() {
		// Skip when the marketplace client bundle is not present
		if (Platform.getBundle("org.eclipse.epp.mpc.core") == null) //$NON-NLS-1$
			return;
		TrackCodeMixInstalls.trackCodeMixInstall();
	}

	private static void reportPackInstall(String packID, String reportingID) {
		// Skip when the marketplace client bundle is not present
		if (Platform.getBundle("org.eclipse.epp.mpc.core") == null) //$NON-NLS-1$
			return;
		// remember that we've reported it so it is not reported again
		markPackIDReported(packID);		
		// Marking before tracking means a pack counts as reported even if tracking then fails.
		TrackCodeMixInstalls.trackPackInstall(reportingID);
	}

	public static Set<String> getPackIDsOffered() {
		IEclipsePreferences instanceScopePrefs = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		IEclipsePreferences confScopePrefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		// An unset preference splits into a single empty string, so the returned set then contains
		// one empty entry.
		Set<String> offeredIds = new HashSet<>(Arrays.asList(instanceScopePrefs.get("offered.packs", "").split(","))); //$NON-NLS-1$ //$NON-NLS-2$
		offeredIds.addAll(Arrays.asList(confScopePrefs.get("offered.packs", "").split(","))); //$NON-NLS-1$ //$NON-NLS-2$
		return offeredIds;
	}
	
	/**
	 * Adds the given pack ids to those already stored and writes the joined list back to both
	 * scopes, joined without a trailing comma; a failed flush is ignored.
	 */
	public static void markPacksOffered(Set<AvailablePack> packs) {
		Set<String> packsOffered = getPackIDsOffered();
		packs.stream().forEach(p -> packsOffered.add(p.getId()));
		StringBuffer packsTxt = new StringBuffer();
		packsOffered.stream().forEach(p -> {
			if (packsTxt.length() > 0)
				packsTxt.append(',');
			packsTxt.append(p);
		});
		IEclipsePreferences instancePrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.code.core");
		IEclipsePreferences confScopePrefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		instancePrefs.put("offered.packs", packsTxt.toString()); //$NON-NLS-1$
		try {
			instancePrefs.flush();
		}
		catch (Exception e) {}
		confScopePrefs.put("offered.packs", packsTxt.toString()); //$NON-NLS-1$
		try {
			confScopePrefs.flush();
		}
		catch (Exception e) {}
	}
	
	public static Set<String> getPackIDsReported() {
		IEclipsePreferences instanceScopePrefs = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		IEclipsePreferences confScopePrefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		HashSet<String> reportedPacks = new HashSet<>(Arrays.asList(instanceScopePrefs.get("reported.packs", "").split(","))); //$NON-NLS-1$ //$NON-NLS-2$
		reportedPacks.addAll(Arrays.asList(confScopePrefs.get("reported.packs", "").split(","))); //$NON-NLS-1$ //$NON-NLS-2$
		return reportedPacks;
	}
	
	/**
	 * Same read-merge-write cycle as markPacksOffered, under the reported key; adding an id
	 * already present leaves the stored set unchanged.
	 */
	public static void markPackIDReported(String packID) {
		Set<String> packsReported = getPackIDsReported();
		packsReported.add(packID);
		StringBuffer packsTxt = new StringBuffer();
		packsReported.stream().forEach(p -> {
			if (packsTxt.length() > 0)
				packsTxt.append(',');
			packsTxt.append(p);
		});
		IEclipsePreferences instanceScopePrefs = InstanceScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		IEclipsePreferences confScopePrefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.core");
		instanceScopePrefs.put("reported.packs", packsTxt.toString()); //$NON-NLS-1$
		try {
			instanceScopePrefs.flush();
		}
		catch (Exception e) {}
		confScopePrefs.put("reported.packs", packsTxt.toString()); //$NON-NLS-1$
		try {
			confScopePrefs.flush();
		}
		catch (Exception e) {}
	}
}
