/*
 * Suggests a not-yet-installed language pack for a file and installs it on request. The
 * constructor registers this object as an extensions listener and loads installed extensions and
 * available packs in the background. From these it derives installablePacks and completes
 * `initialized`, which gates getRecommendationForFile. Recommendations are cached per project, and
 * postponements are stored as timestamps in configuration-scope preferences. Editor panels
 * registered under a pack id are closed when that pack is installed or postponed. Listener
 * callbacks keep installablePacks and the project cache in step with installs and uninstalls, and
 * `lock` guards that shared state.
 */
package com.privavik.eclipse.code.ui.extensions;

import com.privavik.eclipse.code.core.extensions.AvailablePack;
import com.privavik.eclipse.code.core.extensions.ExtensionRecommendations;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.projects.util.ProjectTypeDetector;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.panel.AbstractEditorPanel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

public class PackRecommender implements IExtensionsListener {

	/**
	 * An installed pack's extension id is this prefix plus the pack id, e.g. "codemix.php" for
	 * pack "php".
	 */
	private static final String PACK_ID_PREFIX = "codemix.";

	/**
	 * Prefix plus pack id forms the preference key. Its value is the epoch-millisecond time before
	 * which no reminder is given.
	 */
	private static final String REMIND_PREFIX = "extensions.pack.remind.";
	private static PackRecommender instance = new PackRecommender();

	/**
	 * Pack ids whose install was already started in this session. It is guarded by its own monitor
	 * rather than `lock`.
	 */
	private Set<String> thisSession = new HashSet<String>();

	/**
	 * Completes once the pack lists are loaded. If loading fails it completes exceptionally, and
	 * every future from getRecommendationForFile fails with it.
	 */
	private CompletableFuture<Void> initialized;
	/**
	 * Project to the pack first chosen for it, reused for every later file in that project.
	 */
	private Map<IProject, AvailablePack> processedProjects;
	/**
	 * Packs with no matching installed extension. It is null until initialization completes.
	 */
	private List<AvailablePack> installablePacks;
	private List<AvailablePack> allPacks;
	private Object lock;

	// panels eligible for auto-closing
	private Map<String, List<AbstractEditorPanel>> visiblePanels;

	private PackRecommender() {
		ExtensionsService.getInstance().registerExtensionsListener(this);
		processedProjects = new HashMap<IProject, AvailablePack>();
		visiblePanels = new HashMap<String, List<AbstractEditorPanel>>();
		initialized = new CompletableFuture<Void>();
		lock = new Object();

		ExtensionsService
				.getInstance()
				.getInstalledExtensions(false)
				.thenCompose(
						installedExtensions -> ExtensionsService.getInstance()
								.getAvailablePacks()
								.thenAccept(
										availablePacks -> {
											synchronized (lock) {
												allPacks = availablePacks;
												installablePacks = availablePacks
														.stream()
														.filter(p -> {
															// A pack counts as installed when any installed
															// extension id starts with the prefix plus its id.
															for (InstalledExtension e : installedExtensions)
																if (e.getId()
																		.startsWith(
																				PACK_ID_PREFIX
																						+ p.getId()))
																	return false;
															return true;
														}).collect(Collectors.toList());
											}
											initialized.complete(null);
										}))
				.exceptionally(t -> {
					initialized.completeExceptionally(t);
					return null;
				});
	}

	public static PackRecommender getInstance() {
		if (instance == null)
			instance = new PackRecommender();
		return instance;
	}

	/**
	 * A cached project is answered first. Otherwise detectors run in a fixed order (python, php,
	 * angular, react, vue, go), and the first match picks the pack id. That id is looked up only
	 * among installablePacks, so a matched but installed pack yields nothing and leaves the
	 * project uncached.
	 */
	public CompletableFuture<AvailablePack> getRecommendationForFile(
			IFile file) {
		return initialized.thenApply(ignored -> {
			synchronized (lock) {
				Optional<AvailablePack> result = Optional.empty();
				if (processedProjects.containsKey(file.getProject())) {
					result = Optional.of(processedProjects.get(file
							.getProject()));
				} else if (ProjectTypeDetector.isPython(file, ProjectTypeDetector.MatchingType.FILE)) {
					result = installablePacks.stream()
							.filter(p -> "python".equals(p.getId()))
							.findAny();
				} else if (ProjectTypeDetector.isPhp(file, ProjectTypeDetector.MatchingType.FILE)) {
					result = installablePacks.stream()
							.filter(p -> "php".equals(p.getId())).findAny();
				} else if (ProjectTypeDetector.isAngular(file)) {
					result = installablePacks.stream()
							.filter(p -> "angular".equals(p.getId()))
							.findAny();
				} else if (ProjectTypeDetector.isReact(file, ProjectTypeDetector.MatchingType.CONTEXT)) {
					result = installablePacks.stream()
							.filter(p -> "react".equals(p.getId())).findAny();
				} else if (ProjectTypeDetector.isVue(file, ProjectTypeDetector.MatchingType.CONTEXT)) {
					result = installablePacks.stream()
							.filter(p -> "vue".equals(p.getId())).findAny();
				} else if (ProjectTypeDetector.isGo(file, ProjectTypeDetector.MatchingType.CONTEXT)) {
					result = installablePacks.stream()
							.filter(p -> "go".equals(p.getId())).findAny();
				}

				if (result.isPresent()) {
					AvailablePack pack = result.get();
					// Cached even when the reminder suppresses it, so detection does not run again
					// for this project.
					processedProjects.put(file.getProject(), pack);
					// Null while the stored remind time is still in the future.
					return shouldRemind(pack) ? pack : null;
				} else
					return null;
			}
		});
	}

	/**
	 * remindIn is a delay in milliseconds added to now, e.g. 86,400,000 postpones the pack by one
	 * day. A flush failure is logged, and the pack's panels are closed either way.
	 */
	public void remindIn(AvailablePack pack, long remindIn) {
		synchronized (lock) {
			IEclipsePreferences prefs = ConfigurationScope.INSTANCE
					.getNode("com.privavik.eclipse.code.ui");
			prefs.putLong(REMIND_PREFIX + pack.getId(),
					System.currentTimeMillis() + remindIn);
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				CodeUI.getDefault().log(e);
			}

			hidePanels(pack.getId());
		}
	}

	/**
	 * Defaults to the current time, so a pack never postponed is due immediately.
	 */
	public long getRemindTime(AvailablePack pack) {
		IEclipsePreferences prefs = ConfigurationScope.INSTANCE
				.getNode("com.privavik.eclipse.code.ui");
		return prefs.getLong(REMIND_PREFIX + pack.getId(),
				System.currentTimeMillis());
	}

	/**
	 * Panels are kept per pack id until hidePanels closes them.
	 */
	public void registerPanel(String packId, AbstractEditorPanel panel) {
		synchronized (lock) {
			List<AbstractEditorPanel> panels = visiblePanels.get(packId);
			if (panels == null) {
				panels = new ArrayList<AbstractEditorPanel>();
				visiblePanels.put(packId, panels);
			}
			panels.add(panel);
		}
	}

	public void unregisterPanel(String packId, AbstractEditorPanel panel) {
		synchronized (lock) {
			List<AbstractEditorPanel> panels = visiblePanels.get(packId);
			if (panels != null)
				panels.remove(panel);
		}
	}

	/**
	 * Each pack id is started at most once per session. Later calls are ignored even if the first
	 * attempt did not install it.
	 */
	public void installRecommendedPack(AvailablePack recommend) {
		synchronized (thisSession) {
			if (!thisSession.contains(recommend.getId())) {
				thisSession.add(recommend.getId());

				Job job = new Job("Extension Installation") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						// Waits, polling every 500 ms, while any download or install is in
						// progress. Cancelling or interrupting ends the job with CANCEL_STATUS.
						while (ExtensionsService.getInstance()
								.isDownloading()
								|| ExtensionsService.getInstance()
										.isInstalling()) {
							if (monitor.isCanceled())
								return Status.CANCEL_STATUS;
							try {
								Thread.sleep(500);
							} catch (InterruptedException t) {
								Thread.currentThread().interrupt();
								return Status.CANCEL_STATUS;
							}
						}

						try {
							// Skips the install when an extension with exactly the prefixed id is
							// already present. A failure surfacing from join becomes an ERROR
							// status.
							ExtensionsService.getInstance()
									.getInstalledExtensions(false)
									.thenAccept(ies -> {
										for (InstalledExtension ie : ies)
											if (ie.getId().equals(
													PACK_ID_PREFIX
															+ recommend.getId()))
												return;
										performInstall(recommend);
									}).join();
						} catch (RuntimeException e) {
							return new Status(IStatus.ERROR,
									"com.privavik.eclipse.code.ui",
									String.valueOf(e.getMessage()), e);
						}

						return Status.OK_STATUS;
					}

					// A non-OK download status asks the user whether to retry. Declining ends the
					// loop and leaves the pack unmarked as offered.
					private void performInstall(AvailablePack recommend) {
						IStatus lockStatus = ExtensionsService.getInstance()
								.downloadExtension(
										PACK_ID_PREFIX + recommend.getId());
						boolean retry = true;
						boolean markOffered = true;
						while (!lockStatus.isOK() && retry) {
							retry = ExtensionsUIService
									.getInstance()
									.showMultipleInstancesErrorWithRetry(
											recommend.getName());
							if (retry) {
								lockStatus = ExtensionsService
										.getInstance()
										.downloadExtension(
												PACK_ID_PREFIX
														+ recommend.getId());
							} else
								markOffered = false;
						}

						if (markOffered)
							ExtensionRecommendations
									.markPacksOffered(Collections
											.singleton(recommend));
					}
				};
				job.setSystem(true);
				job.schedule();
			}
		}
	}

	@Override
	public void extensionsInstallFailed(String errorMessage) {
	}

	@Override
	public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {
		// With no pack list loaded yet there is nothing to add back.
		if (allPacks == null)
			return;

		synchronized (lock) {
			uninstalledExt.forEach(extension -> {
				if (!extension.getId().startsWith(PACK_ID_PREFIX)) {
					return;
				}

				// Strips the prefix to get the pack id and makes that pack installable again.
				String packId = extension.getId().substring(
						PACK_ID_PREFIX.length());
				allPacks.stream().filter(pack -> pack.getId().equals(packId))
						.findFirst()
						.ifPresent(pack -> installablePacks.add(pack));
			});
		}
	}

	@Override
	public void extensionsInstalled(InstalledExtension extension) {
		synchronized (lock) {
			if (!extension.getId().startsWith(PACK_ID_PREFIX)) {
				return;
			}

			// Removes the pack from installablePacks and drops cached project entries for it, so
			// those projects are detected again. It also closes the pack's panels.
			String packId = extension.getId()
					.substring(PACK_ID_PREFIX.length());
			if (installablePacks != null)
				installablePacks.removeIf(pack -> pack.getId().equals(packId));
			processedProjects.values().removeIf(
					pack -> pack.getId().equals(packId));
			hidePanels(packId);
		}
	}

	@Override
	public void extensionsUninstallFailed(List<InstalledExtension> failed) {
	}

	// not used here
	@Override
	public void extensionsInstallStarted(List<String> extensionIds) {
	}

	@Override
	public void extensionsManagementStarting() {
	}

	@Override
	public void extensionsManagementEnded() {
	}

	/**
	 * True once the current time reaches the stored remind time.
	 */
	private boolean shouldRemind(AvailablePack pack) {
		if (System.currentTimeMillis() >= getRemindTime(pack))
			return true;
		else
			return false;
	}

	/**
	 * The list is removed before closing, so panels registered later start a new list. Callers
	 * hold `lock`.
	 */
	private void hidePanels(String packId) {
		List<AbstractEditorPanel> panels = visiblePanels.remove(packId);
		if (panels != null) {
			panels.forEach(p -> p.close());
		}
	}
}
