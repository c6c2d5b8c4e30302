/*
 * Offers a recommended extension pack at most once. recommendPack checks a stored record of packs
 * offered in earlier runs and an in-memory set for this run, then schedules a background job. The
 * job waits until no download or install is running, looks up the installed extensions and, if the
 * pack's extension is absent, starts its download. The singleton registers itself as an extensions
 * listener when it is created, so ids of installs started elsewhere also join the set for this
 * run. A pack is recorded as offered only once the download call returns an OK status.
 */
package com.privavik.eclipse.code.ui.welcome;

import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionRecommendations;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.languages.Coexistence;
import com.privavik.eclipse.code.ui.extensions.ExtensionsUIService;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CodePackRecommendation implements IExtensionsListener{

	/**
	 * Ids already handled in this run. Both recommendPack callers and the listener callback add to
	 * it, so every access synchronizes on the set itself.
	 */
	private Set<String> thisSession = new HashSet<>();
	/**
	 * Created eagerly when the class loads, so the listener registration in the constructor
	 * happens at that point too.
	 */
	private static CodePackRecommendation instance = new CodePackRecommendation();
	
	private CodePackRecommendation() {
		ExtensionsService.getInstance().registerExtensionsListener(this);
	}
	
	public static CodePackRecommendation getInstance() {
		return instance;
	}
	
	public void recommendPack(AvailablePack recommend) {
		installRecommendedPack(recommend);
	}
	
	private void installRecommendedPack(AvailablePack recommend) {

		// angular tooling is installed even if offered before, when the Angular UI bundle is present
		boolean forceInstall  = "angular".equals(recommend.getId()) && Platform.getBundle("com.privavik.eclipse.code.angular.ui") != null;
		// Stored ids of packs offered in earlier runs. A pack found here is skipped unless
		// forceInstall applies.
		Set<String> previouslyOffered = ExtensionRecommendations.getPackIDsOffered();
		
		if (!forceInstall  && previouslyOffered.contains(recommend.getId())) {
			return;
		}
		// The check and the add happen under one lock, so two concurrent calls for the same id
		// schedule only one job.
		synchronized (thisSession) {
			if (thisSession.contains(recommend.getId())) {
				return;
			}
			thisSession.add(recommend.getId());
			
			Job job = new Job("Extension Installation") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// Polls every 500 ms until no download or install is running, or the job is
					// cancelled or interrupted, blocking this job's thread meanwhile.
					while (ExtensionsService.getInstance().isDownloading() ||
							ExtensionsService.getInstance().isInstalling()) {
						if (monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							Thread.currentThread().interrupt();
							return Status.CANCEL_STATUS;
						}
					}
					// The lookup is asynchronous. Its callback does nothing if an installed
					// extension has the id "codemix." plus the pack id, for example
					// codemix.angular for the pack angular.
					ExtensionsService.getInstance().getInstalledExtensions(false).thenAccept(ies -> {
						for (InstalledExtension ie : ies) {
							if (ie.getId().equals("codemix." + recommend.getId())) {
								return;
							}
						}
						performInstall(recommend);
					});
					
					// Returns without waiting for the lookup or the download above to finish.
					return Status.OK_STATUS;
				}

				// Each non-OK status from downloadExtension asks the user whether to retry. Once
				// the user declines, the loop stops and install stays false.
				private void performInstall(AvailablePack recommend) {
					IStatus lock = ExtensionsService.getInstance().downloadExtension("codemix." + recommend.getId());
					boolean retry = true;
					boolean install = true;
					while (!lock.isOK()) {
						if (retry) {
							retry = ExtensionsUIService.getInstance().showMultipleInstancesErrorWithRetry(recommend.getName());
						}
						if (retry) {
							lock = ExtensionsService.getInstance().downloadExtension("codemix." + recommend.getId());
						} else {
							install = false;
							break;
						}
					}
					// Only an eventual OK status records the pack, so a declined retry leaves it
					// eligible to be offered in a later run.
					if (install) {
						ExtensionRecommendations.markPacksOffered(Collections.singleton(recommend));
					}
				}
				
			};
			// A system job runs without being shown in the progress UI.
			job.setSystem(true);
			job.schedule();
		}
	}

	@Override
	public void extensionsInstallFailed(String errorMessage) {}

	@Override
	public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {}

	@Override
	public void extensionsInstalled(InstalledExtension extension) {}

	@Override
	public void extensionsUninstallFailed(List<InstalledExtension> failed) {}

	@Override
	public void extensionsInstallStarted(List<String> extensionIds) {
		// Ids from installs started elsewhere join the set, so installRecommendedPack returns
		// early for any id that matches.
		synchronized (thisSession) {
			thisSession.addAll(extensionIds);
		}
	}

	@Override
	public void extensionsManagementStarting() {}

	@Override
	public void extensionsManagementEnded() {}

	/**
	 * True for the php pack when the PDT bundle is present and for the python pack when the PyDev
	 * bundle is present. False in every other case.
	 */
	protected boolean coexistenceHasPriority(AvailablePack p) {
		if (p.getId().equals("php") && Platform.getBundle(Coexistence.PDT.getBundleID()) != null) {
			return true;
		}
		if (p.getId().equals("python") && Platform.getBundle(Coexistence.PyDev.getBundleID()) != null) {
			return true;
		}
		return false;
	}
	
}
