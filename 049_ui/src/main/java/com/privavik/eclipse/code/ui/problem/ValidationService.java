package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.IExtensionsListener;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.problem.DependencyResolver;
import com.privavik.eclipse.code.core.problem.ProblemCollectorManager;
import com.privavik.eclipse.code.core.problem.ValidationEntry;
import com.privavik.eclipse.code.core.problem.ValidationFileIndex;
import com.privavik.eclipse.code.core.problem.ValidationPattern;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.languages.LanguagesService;
import com.privavik.eclipse.code.ui.problem.javascript.JavaScriptValidationRuleSupport;
import com.privavik.eclipse.code.ui.problem.php.PHPValidationRuleSupport;
import com.privavik.eclipse.code.ui.problem.tsconfig.TSConfigValidationRuleSupport;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.IValidationParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Service class providing API for validation features. This class keeps track of
 * resources needing validation and passes them to the validator when the engine
 * is connected. It also manages the suspend/restore state of validation based on
 * the engine connection and extension installations status.
 */
public class ValidationService implements IEngineStateHandler {
	private static final boolean DEBUG = Boolean.parseBoolean(Platform.getDebugOption(
			"com.privavik.eclipse.code.ui/validation/debug")); //$NON-NLS-1$
	private static final String BOWER_COMPONENTS = "bower_components"; //$NON-NLS-1$
	private static final String NODE_MODULES = "node_modules"; //$NON-NLS-1$
	private static final String VENDOR = "vendor"; //$NON-NLS-1$
	private static final long START_WATCH_DELAY = Long.getLong("codemix.start.watch.delay", 15000);//$NON-NLS-1$

	private static ValidationService service;

	private CodeValidator validator;
	private ProblemCollectorManager collectorManager;
	private List<Object> suspendedTargets;
	private boolean suspended;
	/**
	 * Validation requests chain onto this future, so work requested before initialize() finishes
	 * waits until the collector manager has been set up. It is volatile because initialize() may
	 * replace it while job threads read it.
	 */
	private volatile CompletableFuture<Void> initialized = new CompletableFuture<>();
	private boolean rebuildAfterStartup;

	private ValidationService() {
		collectorManager = ProblemCollectorManager.getManager();
		validator = new CodeValidator();
		suspendedTargets = Collections.synchronizedList(new ArrayList<>());
		// True so that the first initialize() checks the startup build.
		rebuildAfterStartup = true;

		ExtensionsService.getInstance().registerExtensionsListener(new ExtensionsListener());
	}

	/**
	 * Returns validation service unique instance that is created if necessary.
	 */
	public static ValidationService getService() {
		// The instance is created lazily, and its constructor registers the extensions listener.
		if (service == null) {
			service = new ValidationService();
		}
		return service;
	}

	/**
	 * Invoke the project validation from the engine.
	 */
	public void validate(IProject project, IProgressMonitor monitor) {
		// The project-level request also requires the CodeMix builder to be enabled, while the
		// delta variant checks only CodeCore.
		if (CodeCore.isEnabled() && ValidationSettingsService.isCodeMixBuilderEnabled(project)) {
			Job validateJob = new Job("Starting CodeMix Validation...") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					initialized.thenAccept(ignored -> {
						if (isConnected()) {
							Set<ValidationEntry> entries = getValidationEntries(project, monitor);
							// Collecting entries can take long, so the connection is checked again
							// before anything is handed to the validator.
							if (isConnected()) {
								validateIfNeeded(entries, project);
								TasksService.getInstance().getBuildTaskParticipantFor(project).refreshValidating();
							}
						} else {
							// The project is queued for restore(), which rescans it in full.
							synchronized (suspendedTargets) {
								suspendedTargets.add(project);
							}
						}
					});
					return Status.OK_STATUS;
				}
			};

			validateJob.setSystem(true);
			validateJob.schedule();
		}
	}

	/**
	 * Invoke the project validation from the engine for a set of resources
	 * defined in the related resource delta.
	 */
	public void validate(IProject project, IResourceDelta delta, IProgressMonitor monitor) {
		// A null delta falls back to validating the whole project.
		if (delta == null) {
			validate(project, monitor);
			return;
		}
		if (CodeCore.isEnabled()) {
			Job validateJob = new Job("Starting CodeMix Validation...") { //$NON-NLS-1$
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					initialized.thenAccept(ignored -> {
						if (isConnected()) {
							Set<ValidationEntry> entries = getValidationEntries(delta, monitor);
							if (isConnected()) {
								validateIfNeeded(entries, project);
								CodeMetricsProvider.record(CodeMetricsProvider.CodeMetricAction.VALIDATION$PROJECT$INVOKE);
								TasksService.getInstance().getBuildTaskParticipantFor(project).refreshValidating();
							}
						} else {
							synchronized (suspendedTargets) {
								suspendedTargets.add(delta);
							}
						}
					});
					return Status.OK_STATUS;
				}
			};

			validateJob.setSystem(true);
			validateJob.schedule();
		}
	}

	/**
	 * Invoke the project validation for a single file.
	 */
	public void validate(IFile file) {
		initialized.thenAccept(ignored -> {
			IProject project = file.getProject();
			Optional<ValidationPattern> pattern = collectorManager.findBestMatchingPattern(project, file.getName());
			if (pattern.isPresent()) {
				Set<ValidationEntry> entries = new HashSet<>();
				entries.add(new ValidationEntry(file, pattern.get()));

				if (isConnected()) {
					validateIfNeeded(entries, project);
				} else {
					synchronized (suspendedTargets) {
						// A single-file request is queued as its whole project, so restore()
						// rescans every file in it.
						suspendedTargets.add(project);
					}
				}
			}
		});
	}

	/**
	 * Does nothing.
	 */
	public void validateDependentFiles(IFile file, String languageId) {
	}

	/**
	 * Initialize validation service.
	 */
	public CompletableFuture<Void> initialize() {
		// A future that is not yet done is kept, so callbacks already chained to it are not lost.
		if (initialized.isDone()) {
			// only reallocate the future if the current one was used
			initialized = new CompletableFuture<>();
		}
		validator.resetCache();
		// Runs on the common pool once initialized completes. While auto-building stays off,
		// rebuildAfterStartup stays true, so every initialize() repeats the startup build check
		// instead of starting watches.
		initialized.thenRunAsync(() -> {
			if (!rebuildAfterStartup) {
				// the startup build was already verified: perform the watch of
				// projects with build and always watch enabled.
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				for (IProject project : projects) {
					if (project.isAccessible() && CodeBuilder.isEnabled(project)) {
						BuildTaskParticipant participant = TasksService.getInstance().getBuildTaskParticipantFor(project);
						if (participant.getSettings().isAlwaysWatch()) {
							IValidationParticipant watch = participant.getWatchParticipant();
							if (watch != null) {
								watch.performNow();
								try {
									// Staggers the watch start of each always-watch project. With
									// the default 15000 ms, four such projects keep this pool
									// thread busy for about 60 s. The system property
									// codemix.start.watch.delay overrides the delay.
									Thread.sleep(START_WATCH_DELAY);
								} catch (InterruptedException e) {
									// ignored
								}
							}
						}
					}
				}
				return;
			}

			// verify the build of the projects on startup
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceDescription wsDescription = workspace.getDescription();

			if (wsDescription.isAutoBuilding()) {
				// no need to kick off a rebuild in case auto building is off
				rebuildAfterStartup = false;
				CodeBuilder.verifyBuildOnStartup();
			}
		});

		// initialized is completed only here, after the installed extensions are known and
		// collectors are set up. If that future completes exceptionally, this callback is skipped
		// and chained validations never run.
		return ExtensionsService.getInstance().getInstalledExtensions(false).thenAccept(extensions -> {
			collectorManager.initialize(LanguagesService.getInstance().getSupportedPatterns(), extensions);
			initialized.complete(null);
		});
	}

	/**
	 * Indicates whether the given resource needs to be validated or not.
	 */
	public boolean isEnabled(IProject project, IResource resource) {
		return isEnabled(project, resource, true);
	}

	/**
	 * Indicates whether the given resource needs to be validated or not.
	 * <p>
	 * Specify <code>true</code> to exclude the validation if the resource is built
	 * by the pipeline.
	 */
	public boolean isEnabled(IProject project, IResource resource, boolean excludePipeline) {
		if (isExcludedByPattern(resource, excludePipeline)) {
			return false;
		}

		Optional<ValidationPattern> pattern = collectorManager.findBestMatchingPattern(project, resource.getName());
		if (pattern.isPresent()) {
			if (!isPatternEnabled(project, pattern.get())) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Indicates whether the validation is currently running or not.
	 */
	public boolean isRunning() {
		// Any nonzero validator state counts as running.
		if (validator.getState() != 0) {
			return true;
		}
		return false;
	}

	/*
	 * Invokes the validation only if needed.
	 */
	private void validateIfNeeded(Set<ValidationEntry> entries, IProject... project) {
		// With no entries, the projects are not registered with the code service.
		if (!entries.isEmpty()) {
			// The validator runs only after the projects are registered.
			CodeService.getService().registerProjects(project).thenAccept(ignored -> validator.validate(entries));
		}
	}

	/*
	 * Invoke the validation of the files that import a given {@link IFile} for a
	 * given language. Only non-empty files of the same project are validated.
	 */
	private void validateDependentFiles(IFile file, String languageId, int depth) {
		if (isConnected()) {
			DependencyResolver.findReferencesByImport(file.getLocation().toFile(), languageId).thenAccept(files -> {
				Set<ValidationEntry> toValidate = new HashSet<>();
				IProject currentProject = file.getProject();
				files.forEach(path -> {
					CodeUIUtil.findWorkspaceFile(path).ifPresent(dependentFile -> {

						// Indicated files are in same project
						if (currentProject.equals(dependentFile.getProject())
								// Indicated file is not empty
								&& dependentFile.getLocation().toFile().length() > 0) {
							getService().getValidationEntry(dependentFile)
									.ifPresent(entry -> toValidate.add(entry));
						}
					});
				});
				if (!toValidate.isEmpty()) {
					validator.validate(toValidate);
				}
			});
		}
	}

	/*
	 * Collects and returns the list of validation entries for all resources in the
	 * given project.
	 */
	private Set<ValidationEntry> getValidationEntries(IProject project, IProgressMonitor monitor) {
		return getValidationEntries(project, false, true, 0, monitor);
	}

	/*
	 * Collects and returns the list of validation entries for all resources in the
	 * given project.
	 */
	private Set<ValidationEntry> getValidationEntries(IProject project, boolean skipIndex, boolean persist,
			int searchingLimit, IProgressMonitor monitor) {

		// A LinkedHashSet keeps entries in traversal order and drops duplicates.
		Set<ValidationEntry> entries = new LinkedHashSet<>();
		if (project == null || !project.isAccessible() || project.getLocation() == null) {
			return entries;
		}

		debug("Iniitialize full validation of " + project.getName() + " project"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Member flags 0 leave out phantom and hidden members. Returning false prunes a
			// container's children.
			project.accept(proxy -> {
				if (monitor.isCanceled()) {
					return false;
				}

				// A limit of 0 means unlimited. Each file adds at most one entry, so a limit of 5
				// stops the walk as soon as 5 entries are collected.
				if (searchingLimit > 0 && entries.size() >= searchingLimit) {
					return false;
				}

				// Only persisting walks react to suspension. They queue the whole project for
				// restore() and stop the walk, while counting walks (persist false) ignore the
				// flag.
				if (suspended && persist) {
					synchronized (suspendedTargets) {
						suspendedTargets.add(project);
					}
					return false;
				}

				IResource resource = proxy.requestResource();
				// Excluded resources are pruned, and their markers are cleared only when
				// persisting.
				if (isExcludedByPattern(resource, true)) {
					if (persist) {
						cleanMarkers(resource);
					}
					return false;
				}

				if (proxy.getType() == IFile.FILE && !isExcludedFilename(proxy.getName())) {
					Optional<ValidationPattern> pattern = collectorManager.findBestMatchingPattern(project,
							proxy.getName());
					IFile file = (IFile) resource;
					// Files open in the editor get no entry here, so the file index is not
					// consulted for them.
					if (CodeService.getService().isOpen(file.getLocation().toFile())) {
						return true;
					}
					getValidationEntry(pattern, file, skipIndex, persist, monitor).ifPresent(entry -> entries.add(entry));

				} else if (!isExcluded(proxy, monitor)) {
					return true;
				}
				return false;
			}, 0);
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
		return entries;
	}

	private void cleanMarkers(IResource resource) {
		if (resource instanceof IFile) {
			try {
				// Only files are cleared, and folders keep their markers.
				CodeMarkerUtil.deleteNonTaskMarkers((IFile) resource);
			} catch (CoreException e) {
				CodeUI.getDefault().log(e);
			}
		}
	}

	/*
	 * Iterates through supplied resource delta and returns a list of resources for
	 * validation.
	 */
	private Set<ValidationEntry> getValidationEntries(IResourceDelta rootDelta, IProgressMonitor monitor) {
		return getValidationEntries(rootDelta, false, true, monitor);
	}

	/*
	 * Iterates through supplied resource delta and returns a list of resources for
	 * validation.
	 */
	private Set<ValidationEntry> getValidationEntries(IResourceDelta rootDelta, boolean skipIndex, boolean persist,
			IProgressMonitor monitor) {
		debug("Iniitialize incremental validation"); //$NON-NLS-1$

		Set<ValidationEntry> entries = new LinkedHashSet<>();
		try {
			rootDelta.accept(delta -> {
				if (monitor.isCanceled()) {
					return false;
				}

				// The root delta is queued whether or not persist is set, so counting calls also
				// queue it while suspended.
				if (suspended) {
					synchronized (suspendedTargets) {
						suspendedTargets.add(rootDelta);
					}
					return false;
				}

				IResource resource = delta.getResource();
				if (isExcludedByPattern(resource, true)) {
					return false;
				}

				if (resource.getType() == IFile.FILE && !isExcludedFilename(resource.getName())) {
					IProject project = resource.getProject();
					// A null project location means the project was removed.
					if (project.getLocation() == null) {
						// removed
						return false;
					}

					Optional<ValidationPattern> pattern = collectorManager.findBestMatchingPattern(project,
							resource.getName());

					getValidationEntry(pattern, (IFile) resource, skipIndex, persist, monitor).ifPresent(entry -> {
						// Unlike the project walk, the open-file test comes after
						// getValidationEntry, so the file index is consulted for open files too.
						if (!CodeService.getService().isOpen(entry.getFile().getLocation().toFile())) {
							entries.add(entry);
						}
					});
				} else if (!isExcluded(resource, monitor)) {
					return true;
				}
				return false;
			});
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
		return entries;
	}

	private Optional<ValidationEntry> getValidationEntry(Optional<ValidationPattern> patternResult,
			IFile workspaceFile, boolean skipIndex, boolean persist, IProgressMonitor monitor) {
		if (patternResult.isPresent()) {
			ValidationPattern pattern = patternResult.get();
			if (!isPatternEnabled(workspaceFile.getProject(), pattern)) {
				return Optional.empty();
			}

			IProject project = workspaceFile.getProject();
			// Collectors that are initialised but empty mean nothing can validate this pattern.
			// Uninitialised collectors still yield an entry.
			if (collectorManager.isInitalized(project, pattern)
					&& collectorManager.getCollectors(project, pattern).isEmpty()) {
				return Optional.empty();
			}

			File file = workspaceFile.getLocation().toFile();
			// Empty files never produce an entry. With skipIndex the file index is bypassed, and
			// otherwise persist is passed through to it.
			if (workspaceFile != null && workspaceFile.exists() && file.length() > 0 && (skipIndex
					|| ValidationFileIndex.INSTANCE.shouldValidate(workspaceFile, persist))) {
				return Optional.of(new ValidationEntry(workspaceFile, pattern));
			}
		} else {
			// A file with no matching pattern loses its existing non-task markers, but only in
			// persisting walks.
			if (workspaceFile.exists() && persist) {
				try {
					CodeMarkerUtil.deleteNonTaskMarkers(workspaceFile);
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
		return Optional.empty();
	}

	/*
	 * Returns validation entry for a single file.
	 */
	private Optional<ValidationEntry> getValidationEntry(IFile file) {
		Optional<ValidationPattern> pattern = collectorManager.findBestMatchingPattern(file.getProject(),
				file.getName());
		if (pattern.isPresent()) {
			return Optional.of(new ValidationEntry(file, pattern.get()));
		} else {
			return Optional.empty();
		}
	}

	/*
	 * Indicates whether a given pattern is enabled or not.
	 */
	private boolean isPatternEnabled(IProject project, ValidationPattern pattern) {
		// Extension patterns are checked directly. For a name pattern the text from its last dot
		// is used, e.g. "webpack.config.js" gives ".js". Names with no dot, or a dot only at index
		// 0 such as ".babelrc", are always enabled.
		String extension = pattern.getPatternValue();
		if (!pattern.isExtensionPattern()) {
			int index = extension.lastIndexOf('.');
			if (index <= 0) {
				return true;
			}
			extension = extension.substring(index);
		}
		return ValidationSettingsService.getInstance().getProjectSettingsFor(project)
				.isValidationPatternEnabled(extension);
	}

	/*
	 * Indicates whether the given resource needs to be excluded or not. Fully
	 * excluded folders are marked as derived and their markers are deleted.
	 */
	private boolean isExcluded(IResourceProxy proxy, IProgressMonitor monitor) {
		String name = proxy.getName();

		// node_modules, bower_components and vendor are excluded at any depth. Marking them
		// derived makes later walks stop at the isDerived test, and their whole subtree loses all
		// marker types.
		if (isFullyExcluded(name)) {

			// delete all markers
			IResource nodeModules = proxy.requestResource();
			// A null monitor leaves the resource unchanged, and a resource that is already derived
			// is not touched again.
			if (monitor != null && !nodeModules.isDerived()) {
				try {
					nodeModules.setDerived(true, monitor);
					// A null type with subtypes at infinite depth removes every marker in the
					// subtree.
					nodeModules.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
			return true;
		}

		// globally excluded
		if (isExcluded(name)) {
			return true;
		}

		// derived, hidden or inaccessible resources are excluded
		IResource folder = proxy.requestResource();
		if (folder.isDerived() || folder.isHidden() || !folder.isAccessible()) {
			return true;
		}

		// in case of bin, target or out - only excluded if they are direct
		// children of projects
		if (("bin".equals(name) || "target".equals(name) || "out".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				&& folder.getType() != IResource.PROJECT && folder.getParent().getType() == IResource.PROJECT) {
			return true;
		}

		// The delta variant omits this test because its visitor already checks it before calling
		// isExcluded.
		if (isExcludedByPattern(folder, true)) {
			return true;
		}

		return false;
	}

	/*
	 * Indicates whether the given folder needs to be excluded or not. Fully
	 * excluded folders are marked as derived and their markers are deleted.
	 */
	private boolean isExcluded(IResource folder, IProgressMonitor monitor) {
		String name = folder.getName();

		if (isFullyExcluded(name)) {

			// delete all markers
			if (monitor != null && !folder.isDerived() && folder.exists()) {
				try {
					folder.setDerived(true, monitor);
					folder.deleteMarkers(null, true, IResource.DEPTH_INFINITE);
				} catch (CoreException e) {
					CodeUI.getDefault().log(e);
				}
			}
			return true;
		}

		// globally excluded
		if (isExcluded(name)) {
			return true;
		}

		// derived, hidden or inaccessible resources are excluded
		if (folder.isDerived() || folder.isHidden() || !folder.isAccessible()) {
			return true;
		}

		// in case of bin, target or out - only excluded if they are direct
		// children of projects
		if (("bin".equals(name) || "target".equals(name) || "out".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				&& folder.getType() != IResource.PROJECT && folder.getParent().getType() == IResource.PROJECT) {
			return true;
		}
		return false;
	}

	/*
	 * Indicates whether the given folder or file name needs to be excluded from the
	 * validation or not.
	 */
	private boolean isExcluded(String name) {
		// Names starting with a dot, such as .git, are skipped.
		if (name.startsWith(".")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/*
	 * Indicates whether the given folder/file needs to be excluded from the
	 * validation or not, checking the related patterns.
	 */
	private boolean isExcludedByPattern(IResource resource, boolean excludePipeline) {
		if (excludePipeline) {
			BuildTaskParticipant buildParticipant = TasksService.getInstance()
					.getBuildTaskParticipantFor(resource.getProject());
			if (buildParticipant.isBuiltByPipeline(resource)) {
				return true;
			}
		}

		// Each language support can veto only resources it supports. The project's validation
		// settings have the final say.
		if (TSConfigValidationRuleSupport.getInstance().isSupporting(resource)
				&& !TSConfigValidationRuleSupport.getInstance().isValidationAllowed(resource)) {
			return true;
		}

		if (PHPValidationRuleSupport.getInstance().isSupporting(resource)
				&& !PHPValidationRuleSupport.getInstance().isValidationAllowed(resource)) {
			return true;
		}

		if (JavaScriptValidationRuleSupport.getInstance().isSupporting(resource)
				&& !JavaScriptValidationRuleSupport.getInstance().isValidationAllowed(resource)) {
			return true;
		}

		ProjectValidationSettings validationSettings = ValidationSettingsService.getInstance()
				.getProjectSettingsFor(resource.getProject());
		return !validationSettings.isValidationAllowed(resource);
	}

	/*
	 * Indicates whether the given file name needs to be excluded from the
	 * validation or not.
	 */
	private boolean isExcludedFilename(String name) {
		if (name.startsWith(".")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/*
	 * Indicates whether the given folder/file needs to be excluded from the
	 * validation or not.
	 */
	private boolean isFullyExcluded(String name) {
		if (NODE_MODULES.equals(name) || BOWER_COMPONENTS.equals(name) || VENDOR.equals(name)) {
			return true;
		}
		return false;
	}

	/*
	 * Indicates whether the engine is connected and validation is not suspended.
	 */
	private boolean isConnected() {
		// The suspended flag is checked before the engine is queried.
		if (suspended || EngineService.getEngine().getCurrentState() != EngineState.CONNECTED) {
			return false;
		}
		return true;
	}

	/*
	 * Revalidates suspended resources in a background job.
	 */
	private void restore() {
		synchronized (suspendedTargets) {
			if (suspendedTargets.size() > 0) {
				// The targets are copied and cleared under the lock, so targets queued while the
				// job runs wait for the next restore().
				Object[] targets = suspendedTargets.toArray(new Object[suspendedTargets.size()]);
				suspendedTargets.clear();

				Job restoreValidationJob = new Job("Restore Validation") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Restoring validation...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$
						Set<ValidationEntry> entries = new HashSet<>();
						Set<IProject> projects = new HashSet<>();

						for (Object target : targets) {
							if (target instanceof IProject) {
								IProject project = (IProject) target;
								projects.add(project);
								entries.addAll(getValidationEntries(project, monitor));

							} else if (target instanceof IResourceDelta) {
								Set<ValidationEntry> newEntries = getValidationEntries((IResourceDelta) target,
										monitor);

								if (!newEntries.isEmpty()) {
									// Only the project of the first entry is registered. A delta
									// that yields no entries contributes no project.
									ValidationEntry entry = newEntries.iterator().next();
									projects.add(entry.getFile().getProject());
								}

								entries.addAll(newEntries);
							}
						}

						// If the connection is lost again, the collected entries are dropped.
						// Targets are re-queued only by the walks above, when suspended is set
						// during them.
						if (isConnected()) {
							validateIfNeeded(entries, projects.toArray(new IProject[projects.size()]));
						}
						return Status.OK_STATUS;
					}
				};
				restoreValidationJob.schedule();
			}
		}
	}

	/*
	 * Logs message if debug is enabled.
	 */
	private void debug(String message) {
		// The output is off when the debug option is unset, since parseBoolean(null) is false.
		if (DEBUG) {
			System.out.println("[Validator] " + message + ": " + System.currentTimeMillis()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private class ExtensionsListener implements IExtensionsListener {

		@Override
		public void extensionsInstallFailed(String errorMessage) {
			// ignore
		}

		@Override
		public void extensionsUninstalled(List<InstalledExtension> uninstalledExt) {
			// ignore
		}

		@Override
		public void extensionsInstalled(InstalledExtension extension) {
			// ignore
		}

		@Override
		public void extensionsUninstallFailed(List<InstalledExtension> failed) {
			// ignore
		}

		@Override
		public void extensionsInstallStarted(List<String> extensionIds) {
			// ignore
		}

		@Override
		public void extensionsManagementStarting() {
			// The validator is suspended only when busy, but the flag is set either way.
			if (validator.getState() != 0) {
				validator.suspend();
			}
			suspended = true;
		}

		@Override
		public void extensionsManagementEnded() {
			// The flag is cleared without calling restore(), and this also makes
			// resumeValidationOnReady() do nothing.
			suspended = false;
		}
	}

	@Override
	public void onEngineStateChange(EngineState state) {
		// CONNECTED and STARTING leave the flag as it is. Resuming happens only through
		// resumeValidationOnReady().
		switch (state) {
		case CONNECTED:
		case STARTING:
			// ignore
			break;
		default:
			if (validator.getState() != 0) {
				validator.suspend();
			}
			suspended = true;
			break;
		}
	}

	/**
	 * Indicates whether a given project needs to be validated or not.
	 */
	public boolean needsValidation(IProject project) {
		// persist false means no markers are cleared, no project is queued, and the file index is
		// asked without persisting.
		return !getValidationEntries(project, false, false, 0, new NullProgressMonitor()).isEmpty();
	}

	/**
	 * Counts number of enabled entries for validation of the project, without to
	 * mark files as validated.
	 */
	public int countEnabledValidationEntriesFor(IProject project) {
		// skipIndex counts every eligible non-empty file, whatever the file index says.
		return getValidationEntries(project, true, false, 0, new NullProgressMonitor()).size();
	}

	/**
	 * Counts number of enabled entries for validation of the project, without to
	 * mark files as validated and specifying a limit for counting.
	 */
	public int countEnabledValidationEntriesFor(IProject project, int countingLimit) {
		return getValidationEntries(project, true, false, countingLimit, new NullProgressMonitor()).size();
	}

	/**
	 * Counts number of enabled entries for validation of the resource delta,
	 * without to mark files as validated.
	 */
	public int countEnabledValidationEntriesFor(IResourceDelta delta) {
		return getValidationEntries(delta, true, false, new NullProgressMonitor()).size();
	}

	/**
	 * Indicates whether the validator has pending work for a given project.
	 */
	public boolean isValidating(IProject project) {
		return validator.hasWorkFor(project);
	}

	/**
	 * Resume the validation on ready state for the service.
	 */
	public void resumeValidationOnReady() {
		if (suspended) {
			// The flag is cleared and queued targets are rescanned only after the extension list
			// is available.
			ExtensionsService.getInstance().getInstalledExtensions(true).thenAcceptAsync(extensions -> {
				suspended = false;
				validator.restore();
				restore();
			});
		}
	}

}
