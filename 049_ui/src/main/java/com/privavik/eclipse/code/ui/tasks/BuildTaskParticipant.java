/*
 * Tracks one project's build, watch and lint task definitions and turns task run events into
 * build-status notifications, marker cleanup and terminal updates. The constructor either adopts a
 * supplied task list through processTasks, or, when the list is empty and tasks.json exists or a
 * template will be created, flags detection and schedules a background job once the project is
 * registered. detectProbableTasks scans tasks.json for build or watch lifecycles, while
 * tasksUpdated and processTasks replace the Task objects and clear markers on files whose
 * validated extensions changed. taskStateChanged receives running and stopped events and drives
 * beginReportingTaskMarkers and endReportingTaskMarkers. fireBuildStatusChangedIfNeeded compares
 * task and waiting counts with cached values and notifies TasksService only on a difference or
 * when forced; getMode and getStatus read the shared flags.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.api.EngineState;
import com.privavik.eclipse.code.core.engine.api.IEngineStateHandler;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskOutputType;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings;
import com.privavik.eclipse.code.core.languages.ProjectValidationSettings.BuildMode;
import com.privavik.eclipse.code.core.languages.ValidationSettingsService;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.problem.ValidationFileIndex;
import com.privavik.eclipse.code.core.tasks.TasksTemplateUtil;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.actions.ValidationDialog;
import com.privavik.eclipse.code.ui.problem.CodeMarkerTaskType;
import com.privavik.eclipse.code.ui.problem.CodeMarkerUtil;
import com.privavik.eclipse.code.ui.problem.ValidationService;
import com.privavik.eclipse.code.ui.terminal.TerminalService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class BuildTaskParticipant
	implements ProjectValidationSettings.IBuildModeListener, IEngineStateHandler {

	/**
	 * Any task ID containing this prefix is handled as a lint task by taskStateChanged and
	 * getTaskTypeForTaskID, even when lintTask is null.
	 */
	final static String IMPLIED_LINTING_PREFIX = "codemix-linting-for-";

	final static String BUILD = "Build", WATCH = "Watch", LINT = "Lint";

	/**
	 * The state the build control panel shows for the project.
	 */
	public enum BuildStatus {
		UP_TO_DATE, NEEDS_BUILD, BUILDING, WATCHING, DETECTING
	}

	IProject project;
	private Set<IFile> editors = new HashSet<>();
	private ProjectValidationSettings settings;

	/**
	 * Whether the watch should be running; it can differ from watchTask.isRunning() and is brought
	 * back in line by taskStateChanged.
	 */
	private boolean watching = false;
	private boolean validating = false;

	private Task buildTask, watchTask, lintTask;

	/**
	 * Last counts reported to TasksService; for example, a waiting build task and no watch task
	 * give 1 and 1, and a later call with the same numbers sends nothing.
	 */
	private int tasksCountCache = 0, tasksWaitingCache = 0;
	/**
	 * Set by detectProbableTasks when tasks.json names a build or watch lifecycle; decides whether
	 * a missing definition earns the misconfigured-tasks marker.
	 */
	private boolean tasksProbable = false;
	/**
	 * While true, getStatus reports DETECTING and validateNow defers validation;
	 * finishedTaskDetection clears it.
	 */
	private boolean tasksDetectionInProgress = false;
	/**
	 * Stays false during the first task load so that the initial extension set does not schedule
	 * marker cleanup; processTasks and tasksUpdated set it at their end.
	 */
	private boolean detectTaskExtensionChanges = false;
	/**
	 * Set when validation is requested during detection; finishedTaskDetection runs that
	 * validation once and resets it.
	 */
	private boolean triggerProjectValidation = false;
	/**
	 * Pending watch restart after a clean; while non-null, incremental builds do not start the
	 * watch themselves.
	 */
	private Job delayedStartJob;

	public BuildTaskParticipant(IProject project, List<TaskDefinition> tasks,
			boolean tasksKnown) {
		this.project = project;
		settings = ValidationSettingsService.getInstance()
				.getProjectSettingsFor(project);
		settings.addBuildModeListener(this);

		if (tasks == null || tasks.isEmpty()) {
			try {
				IFile tasksFile = project.getFile(new Path(".vscode/tasks.json"));
				if ((tasksFile != null && tasksFile.exists())
						|| TasksTemplateUtil
								.willCreateTasksTemplateFile(project)) {
					// Flagged before any job is scheduled, so getStatus reports DETECTING right
					// away.
					tasksDetectionInProgress = true;
					// refresh the tasks later if detection is still running
					Job verifyDetection = new Job("Verify Detection") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							if (tasksDetectionInProgress) {
								TasksService.getInstance().scheduleTasksRefresh();
							}
							return Status.OK_STATUS;
						}
					};
					verifyDetection.setSystem(true);

					CodeService.getService().registerProject(project)
							.thenAccept((p) -> verifyDetection.schedule(5000));
				}
			} catch (Exception e) {
				// A failure while checking the file still flags detection, so the background job
				// below scans tasks.json.
				tasksDetectionInProgress = true;
				// detection failed, so assume tasks may be present
			}
		} else {
			processTasks(tasks);
		}

		// tasks may be present: detect them in the background
		if (tasksDetectionInProgress) {
			// Creates the template, scans tasks.json, runs the subclass hook and notifies; the
			// scan ends detection when no build or watch lifecycle is found. If the caller knew
			// the tasks and detection already ended, later task loads may clear markers on
			// extension changes.
			Job job = new Job(
					"Initialize " + project.getName()) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					TasksTemplateUtil.createTasksTemplateFile(project);
					detectProbableTasks(false);
					if (tasksKnown && !tasksDetectionInProgress) {
						detectTaskExtensionChanges = true;
					}
					initBuildState(project, monitor);
					fireBuildStatusChangedIfNeeded();
					return Status.OK_STATUS;
				}
			};
			// The workspace root rule keeps any job with a conflicting resource rule from running
			// while the template file is created and read.
			job.setRule(project.getWorkspace().getRoot());
			job.setSystem(true);
			CodeService.getService().registerProject(project)
					.thenAccept((e) -> job.schedule());
		}
	}

	/**
	 * Sets detected when any entry of the tasks array has a codemix object whose lifecycle is
	 * build or watch; a task with lifecycle lint alone leaves it false. Parse errors are logged
	 * and count as nothing found. detectProbableTasks then sets tasksDetectionInProgress to the
	 * result, so finding nothing ends detection (running any deferred validation), while finding
	 * tasks keeps detection going until processTasks receives the definitions.
	 */
	private void detectProbableTasks(boolean refreshIfDetecting) {
		final boolean[] detected = new boolean[1];
		IFile tasksFile = project.getFile(new Path(".vscode/tasks.json"));
		if (tasksFile != null && tasksFile.exists()) {
			try (Reader in = new InputStreamReader(tasksFile.getContents(true),
					"UTF-8")) {
				JsonParser parser = new JsonParser();
				JsonObject tasksObject = parser.parse(in).getAsJsonObject();
				JsonArray tasksArray = tasksObject.getAsJsonArray("tasks");
				if (tasksArray != null) {
					tasksArray.forEach(next -> {
						if (next instanceof JsonObject) {
							JsonObject task = (JsonObject) next;
							JsonObject codemix = task.getAsJsonObject("codemix");
							if (codemix != null && codemix.has("lifecycle")) {
								// A lifecycle that is not a primitive makes getAsString throw; the
								// outer catch logs it, and entries scanned before it keep their
								// result.
								String lifecycle = codemix.get("lifecycle").getAsString();
								if ("build".equals(lifecycle)
										|| "watch".equals(lifecycle)) {
									detected[0] = true;
								}
							}
						}
					});
				}
			} catch (JsonSyntaxException jse) {
				CodeUI.getDefault().log("Unable to parse " + tasksFile + ": "
						+ jse.getMessage());
			} catch (Exception e) {
				CodeUI.getDefault().log(e);
			}
		}
		tasksProbable = detected[0];
		// The marker is removed here; processTasks or tasksUpdated add it again if the definitions
		// turn out unusable.
		setMisconfiguredTasksMarker(false);
		if (detected[0] != tasksDetectionInProgress) {
			tasksDetectionInProgress = detected[0];
			if (!tasksDetectionInProgress) {
				finishedTaskDetection();
			}
			fireBuildStatusChangedIfNeeded();
		}
		// Only resourceChanged passes true, asking for a fresh task list after tasks.json changed.
		if (tasksProbable && refreshIfDetecting) {
			TasksService.getInstance().scheduleTasksRefresh();
		}
	}

	// hook for subclasses
	protected void initBuildState(IProject project, IProgressMonitor monitor) {
		return;
	}

	public ProjectValidationSettings getSettings() {
		return settings;
	}

	public void editorOpened(IFile file) {
		editors.add(file);
	}

	public void removeEditor(IFile file) {
		editors.remove(file);
	}

	/**
	 * An explicit lint task wins; otherwise implied linting needs a tslint config and the CLI
	 * folder under node_modules; otherwise there is no lint participant.
	 */
	public IValidationParticipant getLintParticipant() {
		if (lintTask != null) {
			return new ExternalLintParticipant(BuildTaskParticipant.this,
					lintTask);
		} else if (isImpliedLinting()) {
			return new AngularLintParticipant(BuildTaskParticipant.this);
		}
		return null;
	}

	public IValidationParticipant getBuildParticipant() {
		if (buildTask != null) {
			return new ExternalBuildTaskParticipant(BuildTaskParticipant.this,
					buildTask);
		}
		return null;
	}

	public IValidationParticipant getWatchParticipant() {
		if (watchTask != null) {
			return new ExternalWatchTaskParticipant(BuildTaskParticipant.this,
					watchTask);
		}
		return null;
	}

	public IValidationParticipant getValidationParticipant() {
		return new GenericValidationParticipant(BuildTaskParticipant.this);
	}

	/**
	 * Deletes non-task markers not owned by editors and the project's file index in one workspace
	 * operation under the marker rule, then validates at once or, during detection, defers
	 * validation to finishedTaskDetection.
	 */
	void validateNow() {
		try {
			project.getWorkspace().run(r -> {
				CodeMarkerUtil.deleteNonTaskMarkersNotFromEditors(project);
				ValidationFileIndex.INSTANCE.clean(project);
			}, project.getWorkspace().getRuleFactory().markerRule(project),
					IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		} catch (Exception e) {
			CodeUI.getDefault().log(e);
		}

		// validate now or at end of task detection
		if (tasksDetectionInProgress) {
			triggerProjectValidation = true;
		} else {
			ValidationService.getService().validate(project,
					new NullProgressMonitor());
		}
		fireBuildStatusChangedIfNeeded();
	}

	private boolean isImpliedLinting() {
		if (project.getFile("tslint.json").exists()
				|| project.getFile("tslint.yaml").exists()) {
			if (project.getFolder("node_modules").exists()) {
				if (project.getFolder("node_modules/@angular/cli").exists()) {
					// TODO make sure vscode-tslint is present?
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * With no dirty CodeEditor, returns true without asking; otherwise blocks on the display
	 * thread for a confirm dialog, and false means the caller must not run the task.
	 */
	boolean recommendSavingFilesIfDirty(String mode) {
		IResource[] dirtyResources = getCodeMixDirtyResources();
		if (dirtyResources.length > 0) {
			final boolean[] perform = new boolean[1];
			Display.getDefault().syncExec(() -> {
				perform[0] = MessageDialog.openConfirm(
						PlatformUIUtil.getActiveShell(),
						"Unsaved Changes Detected",
						"Proceeding to run this " + mode
								+ " task will automatically save any CodeMix editors with unsaved changes. Do you want to proceed?");
			});
			return perform[0];
		}
		return true;
	}

	/**
	 * Walks every page of every workbench window; the set collapses a file open in several dirty
	 * CodeEditor instances to one entry.
	 */
	protected IResource[] getCodeMixDirtyResources() {
		HashSet<IResource> dirtyres = new HashSet<>();
		IWorkbenchWindow[] windows = PlatformUI.getWorkbench()
				.getWorkbenchWindows();
		for (int l = 0; l < windows.length; l++) {
			IWorkbenchPage[] pages = windows[l].getPages();
			for (int i = 0; i < pages.length; i++) {
				IEditorPart[] eparts = pages[i].getDirtyEditors();
				for (int j = 0; j < eparts.length; j++) {
					if (eparts[j] instanceof CodeEditor) {
						IResource resource = eparts[j].getEditorInput()
								.getAdapter(IResource.class);
						if (resource != null) {
							dirtyres.add(resource);
						}
					}
				}
			}
		}
		return dirtyres.toArray(new IResource[dirtyres.size()]);
	}

	/**
	 * The delta and monitor are not read; the watch is started when always-watch is set or it was
	 * watching, unless a delayed restart is pending.
	 */
	public void builderIncrementalParticipant(IResourceDelta delta,
			IProgressMonitor monitor) {
		if (watchTask != null && delayedStartJob == null) {
			if (settings.isAlwaysWatch() || watching) {
				ensureWatchingExternal();
			}
		}
	}

	public void builderBuildParticipant(IProgressMonitor monitor) {
		builderIncrementalParticipant(null, monitor);
	}

	/**
	 * Removes markers, stops the watch and, if it was watching or always-watch is set, starts it
	 * again.
	 */
	public void builderCleanParticipant(IProgressMonitor monitor)
			throws CoreException {
		// TODO: possibly requires separate thread?
		project.getWorkspace().run(r -> {
			if (watching) {
				// keep the task markers while watching
				CodeMarkerUtil.deleteNonTaskMarkers(project);
			} else {
				CodeMarkerUtil.deleteNonTaskMarkersNotFromEditors(project);
				CodeMarkerUtil.deleteTaskMarkers(project);
			}
			ValidationFileIndex.INSTANCE.clean(project);
		}, project.getWorkspace().getRuleFactory().markerRule(project),
				IWorkspace.AVOID_UPDATE, monitor);
		// Captured before stopWatchingExternal resets the flag.
		boolean wasWatching = watching;
		stopWatchingExternal();
		if (delayedStartJob != null) {
			// cancel() returning true means a pending restart never ran, which also counts as
			// watching.
			wasWatching |= delayedStartJob.cancel();
			delayedStartJob = null;
		}
		if (watchTask != null) {
			if (settings.isAlwaysWatch() || wasWatching) {
				// A watch that was running restarts through a job 1000 ms after the stop; an
				// always-watch project that was idle starts at once.
				if (wasWatching) {
					delayedStartJob = new Job(
							"Start Watch for " + project.getName()) {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							// Cleared first so that builderIncrementalParticipant may start the
							// watch again.
							delayedStartJob = null;
							ensureWatchingExternal();
							return Status.OK_STATUS;
						}

					};
					// restart watch after a short delay
					delayedStartJob.schedule(1000);
				} else {
					ensureWatchingExternal();
				}
			}
		}
		fireBuildStatusChangedIfNeeded();
	}

	void fireBuildStatusChangedIfNeeded() {
		fireBuildStatusChangedIfNeeded(false);
	}

	/**
	 * The cache holds only task counts, so changes to watching or validating need force; for
	 * example, a watch stopping with counts still 1 and 0 would otherwise notify nobody.
	 */
	void fireBuildStatusChangedIfNeeded(boolean force) {
		int tasksCount = 0;
		int waitingCount = 0;
		if (buildTask != null) {
			tasksCount++;
			if (buildTask.isWaitingToRun()) {
				waitingCount++;
			}
		}
		if (watchTask != null) {
			tasksCount++;
			if (watchTask.isWaitingToRun()) {
				waitingCount++;
			}
		}
		if (force || tasksCountCache != tasksCount
				|| tasksWaitingCache != waitingCount) {
			tasksCountCache = tasksCount;
			tasksWaitingCache = waitingCount;
			TasksService.getInstance().fireBuildStatusChanged(project);
		}
	}

	/**
	 * A null delta (full build) is interesting when any validation entry is enabled or a build
	 * task exists. Otherwise it is interesting when a changed resource has an extension validated
	 * by the build or watch task, for example a.ts with extensions {ts}, or when validation
	 * entries match the delta.
	 */
	protected boolean isInterestingDelta(IResourceDelta delta) {
		if (delta == null) {
			if (ValidationService.getService()
					.countEnabledValidationEntriesFor(project) > 0
					||
					// we have tasks that will require a full build
					buildTask != null) {
				return true;
			} else {
				return false;
			}
		}

		// see if any of the resources changed match any file extension watched
		// by a task
		Set<String> exts = new HashSet<>();
		if (watchTask != null
				&& watchTask.getDefinition().getValidatedExtensions() != null) {
			exts.addAll(Arrays
					.asList(watchTask.getDefinition().getValidatedExtensions()));
		}
		if (buildTask != null
				&& buildTask.getDefinition().getValidatedExtensions() != null) {
			exts.addAll(Arrays
					.asList(buildTask.getDefinition().getValidatedExtensions()));
		}
		if (!exts.isEmpty()) {
			final boolean[] foundMatch = new boolean[1];
			try {
				delta.accept(new IResourceDeltaVisitor() {
					@Override
					public boolean visit(IResourceDelta delta)
							throws CoreException {
						String ext = delta.getResource().getFileExtension();
						if (ext != null) {
							if (exts.contains(ext)) {
								foundMatch[0] = true;
							}
						}
						// Returning false after a match stops descending into further children.
						return !foundMatch[0]; // no need to keep searching if found
					}
				}, false);
			} catch (CoreException ce) {
				CodeUI.getDefault().log(ce);
			}
			if (foundMatch[0]) {
				return true;
			}
		}
		if (ValidationService.getService().countEnabledValidationEntriesFor(delta) > 0) {
			return true;
		}
		return false;
	}

	public void ensureWatchingExternal() {
		ensureWatchingExternal(false);
	}

	/**
	 * With recommendSaving, a declined prompt leaves all state unchanged. watching is set before
	 * the task starts so getStatus reports WATCHING, and start is called only when the task is not
	 * running.
	 */
	public void ensureWatchingExternal(boolean recommendSaving) {
		if (watchTask != null) {
			if (recommendSaving) {
				if (!recommendSavingFilesIfDirty("Watch")) {
					return;
				}
			}
			if (!watching) {
				CodeMetricsProvider.record(
						CodeMetricsProvider.CodeMetricAction.BUILDPIPELINE$STARTWATCH$TRIGGERED);
				watching = true;
			}
			if (!watchTask.isRunning()) {
				CodeMetricsProvider.record(
						CodeMetricsProvider.CodeMetricAction.BUILDPIPELINE$STARTWATCH$WITHTASK);
				watchTask.start(this);
				fireBuildStatusChangedIfNeeded();
			}
		}
	}

	public void stopWatchingExternal() {
		boolean wasWatching = watching;
		watching = false;
		if (watchTask != null) {
			watchTask.stop();
		}
		// Forced when it was watching, because the status changes while the task counts may not.
		fireBuildStatusChangedIfNeeded(wasWatching);
	}

	public void stopBuildingExternal() {
		if (buildTask != null) {
			buildTask.stop();
		}
		fireBuildStatusChangedIfNeeded();
	}

	/**
	 * Matches the event to the watch, build or lint task by ID and acts only on transitions where
	 * the running state differs; for a started task it records the output terminal, retitles it
	 * and keeps focus off it.
	 */
	void taskStateChanged(String taskID, boolean isRunning, int outputId,
			ViperTaskOutputType outputType) {
		if (watchTask != null
				&& watchTask.getDefinition().getId().equals(taskID)) {
			if (watchTask.isRunning() != isRunning) {
				if (isRunning) {
					watchTask.setOutputId(outputId);
					watchTask.setOutputType(outputType);
					updateTerminalTitle(outputId, outputType, "watching");
					overrideTerminalIdle(outputId, outputType, false);
					TerminalService.getInstance().skipFocusTerminal(outputId);
				}
				watchTask.setRunning(isRunning);
				// The watch task changed running state apart from the watching flag, so the flag
				// follows the task and notification is forced since the counts are unchanged.
				if (watching != isRunning) {
					// watching state was out of sync with the task
					watching = isRunning;
					fireBuildStatusChangedIfNeeded(true);
				} else {
					fireBuildStatusChangedIfNeeded();
				}
			}
		}

		if (buildTask != null
				&& buildTask.getDefinition().getId().equals(taskID)) {
			if (buildTask.isRunning() != isRunning) {
				if (isRunning) {
					buildTask.setOutputId(outputId);
					buildTask.setOutputType(outputType);
					updateTerminalTitle(outputId, outputType, "building");
					TerminalService.getInstance().skipFocusTerminal(outputId);
					// TODO: delete all existing non-task markers?
					beginReportingTaskMarkers(taskID);
				} else {
					endReportingTaskMarkers(taskID);
				}
				buildTask.setRunning(isRunning);
				fireBuildStatusChangedIfNeeded();
			}
		}

		// Implied lint IDs are not checked for a transition, so every event with such an ID is
		// handled.
		if (taskID.contains(IMPLIED_LINTING_PREFIX) ||
		// actual lint tasks
				(lintTask != null
						&& lintTask.getDefinition().getId().equals(taskID)
						&& lintTask.isRunning() != isRunning)) {
			if (isRunning) {
				if (lintTask != null) {
					lintTask.setOutputId(outputId);
					lintTask.setOutputType(outputType);
				}
				TerminalService.getInstance().skipFocusTerminal(outputId);
				updateTerminalTitle(outputId, outputType, "linting");
				beginReportingTaskMarkers(taskID);
			} else {
				endReportingTaskMarkers(taskID);
			}
			if (lintTask != null) {
				lintTask.setRunning(isRunning);
			}
			fireBuildStatusChangedIfNeeded();
		}
	}

	/**
	 * Polls ValidationService; the notification is forced because validating is not part of the
	 * cached counts.
	 */
	public void refreshValidating() {
		boolean isValidatingNow = ValidationService.getService()
				.isValidating(project);
		if (isValidatingNow != validating) {
			validating = isValidatingNow;
			fireBuildStatusChangedIfNeeded(true);
		}
	}

	/**
	 * Replaces the task without stopping the old one or notifying.
	 */
	public void setBuildTask(Task buildTask) {
		this.buildTask = buildTask;
	}

	public Task getBuildTask() {
		return buildTask;
	}

	public void setWatchTask(Task watchTask) {
		this.watchTask = watchTask;
	}

	public Task getWatchTask() {
		return watchTask;
	}

	public boolean isWatchingExternal() {
		return watching;
	}

	/**
	 * Only reacts for this project, and only by starting the watch when always-watch is now set;
	 * turning it off stops nothing here.
	 */
	public void buildModeChanged(IProject project) {
		if (this.project.equals(project)) {
			if ((!watching) && watchTask != null) {
				if (settings.isAlwaysWatch()) {
					ensureWatchingExternal();
				}
			}
		}
	}

	public boolean isBuiltByPipeline(IResource resource) {
		String ext = resource.getFileExtension();
		if (ext != null) {
			if (buildTask != null && buildTask.runsOn(ext)) {
				return true;
			}
			if (watchTask != null && watchTask.runsOn(ext)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An empty list drops the build and watch tasks (lintTask is kept), flags tasks.json when it
	 * looked like it defined tasks, and ends detection.
	 */
	public void tasksUpdated(List<TaskDefinition> tasks) {
		if (tasks == null || tasks.isEmpty()) {
			buildTask = null;
			watchTask = null;
			if (tasksProbable) {
				setMisconfiguredTasksMarker(true);
			}
			detectTaskExtensionChanges = true;
			finishedTaskDetection();
			fireBuildStatusChangedIfNeeded();
		} else {
			boolean tasksChanged = processTasks(tasks);
			if (tasksChanged) {
				fireBuildStatusChangedIfNeeded();
			}
		}
	}

	/**
	 * Returns true when any of the three tasks was replaced or removed, or when detection just
	 * finished. Definitions equal to the current one keep their Task object and running state.
	 * Changed extensions are the symmetric difference: old {ts, scss} and new {ts, js} give {scss,
	 * js}.
	 */
	protected boolean processTasks(List<TaskDefinition> tasks) {
		boolean tasksChanged = false;
		boolean foundBuild = false, foundWatch = false, foundLint = false;

		// see if the tasks changed so we can clean any resources that may
		// have markers on them that need to be removed
		Set<String> oldExtensions = new HashSet<>();
		if (watchTask != null
				&& watchTask.getDefinition().getValidatedExtensions() != null) {
			oldExtensions.addAll(Arrays.asList(
					watchTask.getDefinition().getValidatedExtensions()));
		}
		if (buildTask != null
				&& buildTask.getDefinition().getValidatedExtensions() != null) {
			oldExtensions.addAll(Arrays.asList(
					buildTask.getDefinition().getValidatedExtensions()));
		}

		for (TaskDefinition task : tasks) {
			if (task.getLifecycle() != null) {
				switch (task.getLifecycle()) {
				case build:
					foundBuild = true;
					// TODO: better comparison for tasks
					if (buildTask == null
							|| !task.equals(buildTask.getDefinition())) {
						tasksChanged = true;
						// A build waiting to run is stopped before its Task is replaced; a running
						// one is left alone.
						if (buildTask != null && buildTask.isWaitingToRun()) {
							// stop a pending build before replacing the task
							buildTask.stop();
						}
						buildTask = new Task(task);
					}
					break;
				case watch:
					foundWatch = true;
					// TODO: better comparison for tasks
					if (watchTask == null
							|| !task.equals(watchTask.getDefinition())) {
						tasksChanged = true;
						// The old watch is stopped and the flag reset so that the new definition
						// does not appear to be running.
						watching = false;
						if (watchTask != null) {
							watchTask.stop();
						}
						watchTask = new Task(task);
					}
					break;
				case lint:
					foundLint = true;
					// TODO: better comparison for tasks
					if (lintTask == null
							|| !task.equals(lintTask.getDefinition())) {
						tasksChanged = true;
						lintTask = new Task(task);
					}
				default:
					// TODO: shall we support post-build tasks that are defined
					// in the config?
					break;
				}
			}
		}
		if (!foundBuild && buildTask != null) {
			tasksChanged = true;
			buildTask = null;
		}
		if (!foundWatch && watchTask != null) {
			tasksChanged = true;
			watching = false;
			if (watchTask != null) {
				watchTask.stop();
			}
			watchTask = null;
		}
		if (!foundLint && lintTask != null) {
			tasksChanged = true;
			lintTask = null;
		}

		Set<String> newExtensions = new HashSet<>();
		if (watchTask != null
				&& watchTask.getDefinition().getValidatedExtensions() != null) {
			newExtensions.addAll(Arrays.asList(
					watchTask.getDefinition().getValidatedExtensions()));
		}
		if (buildTask != null
				&& buildTask.getDefinition().getValidatedExtensions() != null) {
			newExtensions.addAll(Arrays.asList(
					buildTask.getDefinition().getValidatedExtensions()));
		}

		Set<String> changedExtensions = new HashSet<>(oldExtensions);
		changedExtensions.removeAll(newExtensions); // things in old extension
													// no longer in new
													// extension settings
		newExtensions.removeAll(oldExtensions); // what we have there we didn't
												// have there before
		changedExtensions.addAll(newExtensions);

		// cleanup markers from changed extensions
		// this can happen if a new watch task read from a tasks.json file 
		// no longer validates the same set of files
		if (detectTaskExtensionChanges && !changedExtensions.isEmpty()) {
			// Filled by ExtensionChangeVisitor while the job runs.
			Set<IFile> matchingFiles = new HashSet<>();
			Job job = new ExtensionChangeJob(this,
					"Clear Markers on Extension Change", matchingFiles,
					changedExtensions);
			job.setSystem(true);
			job.schedule();
		}

		// The marker is set when tasks.json looked like it defined build or watch tasks but no
		// definition with either lifecycle arrived.
		if (tasksProbable && !foundWatch && !foundBuild) {
			setMisconfiguredTasksMarker(true);
		} else {
			setMisconfiguredTasksMarker(false);
		}

		if (tasksDetectionInProgress) {
			finishedTaskDetection();
			tasksChanged = true;
		}
		// From the second load on, extension changes schedule marker cleanup.
		detectTaskExtensionChanges = true;
		return tasksChanged;
	}

	/**
	 * Runs a validation deferred by validateNow once detection is over.
	 */
	private void finishedTaskDetection() {
		tasksDetectionInProgress = false;
		if (triggerProjectValidation) {
			ValidationService.getService().validate(project,
					new NullProgressMonitor());
			triggerProjectValidation = false;
		}
	}

	/**
	 * Does nothing if tasks.json is absent; otherwise a job holding the file's rule checks again
	 * that it exists, then creates at most one marker of this type or deletes all of them.
	 */
	private void setMisconfiguredTasksMarker(boolean createMarker) {
		IFile file = project.getFile(new Path(".vscode/tasks.json"));
		if (!file.exists()) {
			return;
		}
		Job job = new Job("Configure Marker") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					if (file.exists()) {
						IMarker[] markers = file.findMarkers(
								"com.privavik.eclipse.code.ui.codeTaskConfiguration", false,
								IResource.DEPTH_ZERO);
						if (createMarker) {
							if (markers == null || markers.length == 0) {
								IMarker marker = file.createMarker(
										"com.privavik.eclipse.code.ui.codeTaskConfiguration");
								marker.setAttribute(IMarker.MESSAGE,
										"Detected pipeline tasks in tasks.json, however, the tasks are not valid. Check required extensions are installed and tasks are correctly configured.");
								marker.setAttribute(IMarker.PRIORITY,
										IMarker.PRIORITY_NORMAL);
								marker.setAttribute(IMarker.SEVERITY,
										IMarker.SEVERITY_ERROR);
								marker.setAttribute(IMarker.LINE_NUMBER, 1);
							}
						} else {
							if (markers.length > 0) {
								for (IMarker next : markers) {
									next.delete();
								}
							}
						}
					}
				} catch (CoreException ce) {
					CodeUI.getDefault().log(ce);
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setRule(file);
		job.schedule();
	}

	/**
	 * Any resource named tasks.json, in any case, stops the watch and triggers detection again
	 * after registration; for other files that the build or watch task runs on, the task markers
	 * are marked stale.
	 */
	void resourceChanged(IResourceDelta delta) {
		IResource resource = delta.getResource();
		if (resource.getName().equalsIgnoreCase("tasks.json")) {
			// the task definitions may have changed, so detect them again
			if (watchTask != null) {
				stopWatchingExternal();
			}
			CodeService.getService().registerProject(project)
					.thenAccept((p) -> detectProbableTasks(true));
		} else {
			String ext = resource.getFileExtension();
			if ((watchTask != null && watchTask.runsOn(ext))
					|| (buildTask != null && buildTask.runsOn(ext))) {
				if (resource instanceof IFile) {
					CodeMarkerUtil.makeTaskMarkersStale((IFile) resource);
				}
			}
		}
	}

	public void markAsBuilt() {
		fireBuildStatusChangedIfNeeded();
	}

	/**
	 * A watch task is started by a click; otherwise a click runs the build task and validation,
	 * when the project has a build task or validates its files. NONE when there is nothing to run.
	 */
	public BuildMode getMode() {
		if (watchTask != null) {
			return BuildMode.WATCH_ON_CLICK;
		}
		if (buildTask != null || settings.isCodeMixBuildEnabled()) {
			return BuildMode.BUILD_ON_CLICK;
		}
		return BuildMode.NONE;
	}

	/**
	 * Detection comes first, then a running watch, then a running build task or validation. An
	 * idle project that has something to run needs a build.
	 */
	public BuildStatus getStatus() {
		if (tasksDetectionInProgress) {
			return BuildStatus.DETECTING;
		}
		if (watching) {
			return BuildStatus.WATCHING;
		}
		if (validating || (buildTask != null && buildTask.isRunning())) {
			return BuildStatus.BUILDING;
		}
		// For example, no watch task, no build task and build disabled give NONE and therefore
		// UP_TO_DATE.
		return getMode() == BuildMode.NONE ? BuildStatus.UP_TO_DATE : BuildStatus.NEEDS_BUILD;
	}

	/**
	 * Starts the watch task in WATCH_ON_CLICK mode, offering to save dirty editors first; else
	 * builds and validates the project as the Build command does.
	 */
	public void buildClicked() {
		if (getMode() == BuildMode.WATCH_ON_CLICK) {
			ensureWatchingExternal(true);
		} else {
			ValidationDialog.triggerValidationFor(project);
		}
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * On engine disconnect the watch is stopped, which also resets watching so the status no
	 * longer shows WATCHING.
	 */
	public void onEngineStateChange(EngineState state) {
		if (EngineState.DISCONNECTED == state) {
			if (isWatchingExternal()) {
				stopWatchingExternal();
			}
		}
	}

	/**
	 * In one workspace operation under the marker rule, deletes this task type's markers and then
	 * strips non-task markers from every accessible file with an extension validated by the build
	 * or watch task. For compilation tasks the watch terminal is marked busy.
	 */
	public void beginReportingTaskMarkers(String taskId) {
		CodeMarkerTaskType taskType = getTaskTypeForTaskID(taskId);
		try {
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			workspace.run(m -> {
				Set<String> exts = new HashSet<>();
				// collect the extensions validated by the build and watch tasks
				if (buildTask != null && buildTask.getDefinition()
						.getValidatedExtensions() != null) {
					exts.addAll(Arrays.asList(buildTask.getDefinition()
							.getValidatedExtensions()));
				}
				if (watchTask != null && watchTask.getDefinition()
						.getValidatedExtensions() != null) {
					exts.addAll(Arrays.asList(watchTask.getDefinition()
							.getValidatedExtensions()));
				}
				CodeMarkerUtil.deleteTaskMarkers(project, taskType);
				project.accept(new TaskMarkerVisitor(BuildTaskParticipant.this, exts), IResource.DEPTH_INFINITE, false);
			}, workspace.getRuleFactory().markerRule(project),
					IWorkspace.AVOID_UPDATE, new NullProgressMonitor());
		} catch (CoreException e) {
			CodeUI.getDefault().log(e);
		}
		
		if (taskType == CodeMarkerTaskType.compilation && watchTask != null) {
			overrideTerminalIdle(watchTask.getOutputId(),
					watchTask.getOutputType(), false);
		}
	}

	/**
	 * Only compilation tasks affect the terminal, marking the watch terminal idle again.
	 */
	public void endReportingTaskMarkers(String taskId) {
		CodeMarkerTaskType taskType = getTaskTypeForTaskID(taskId);
		if (taskType == CodeMarkerTaskType.compilation && watchTask != null) {
			overrideTerminalIdle(watchTask.getOutputId(),
					watchTask.getOutputType(), true);
		}
	}

	/**
	 * Runs asynchronously on the display thread, because callers may be on any thread.
	 */
	private void updateTerminalTitle(int terminalID,
			ViperTaskOutputType outputType, final String title) {
		Display.getDefault().asyncExec(() -> {
			TerminalService.getInstance().overrideTerminalTabTitle(terminalID,
					title);
		});
	}

	private void overrideTerminalIdle(int terminalID,
			ViperTaskOutputType outputType, final boolean idle) {
		Display.getDefault().asyncExec(() -> {
			TerminalService.getInstance().overrideTerminalIdle(terminalID, idle);
		});
	}

	/**
	 * Watch and build IDs both map to compilation and are checked before lint; an unmatched ID is
	 * other.
	 */
	public CodeMarkerTaskType getTaskTypeForTaskID(String taskID) {
		if (watchTask != null
				&& watchTask.getDefinition().getId().equals(taskID)) {
			return CodeMarkerTaskType.compilation;
		} else if (buildTask != null
				&& buildTask.getDefinition().getId().equals(taskID)) {
			return CodeMarkerTaskType.compilation;
		} else if (taskID.contains(IMPLIED_LINTING_PREFIX) ||
				(lintTask != null && lintTask.getDefinition().getId().equals(taskID)) ) {
			return CodeMarkerTaskType.linting;
		}
		return CodeMarkerTaskType.other;
	}
	

}
