/*
 * Keeps one BuildTaskParticipant per workspace project and passes engine task events on to them. A
 * workspace POST_CHANGE listener hands content changes in open projects to the matching
 * participant. When a project is added or opened, it schedules a system job that asks the engine
 * to refresh its task list, retrying every 500 ms until the engine is ready. tasksUpdated groups
 * the engine's task definitions by workspace project and remembers that grouping, so participants
 * created later start from it, then pushes each group to the existing participants.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.CodeCore;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.TaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskOutputType;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TasksService {

	/**
	 * Built eagerly, so the workspace listener is registered as soon as the class loads.
	 */
	private static TasksService instance = new TasksService();
	private Map<IProject, BuildTaskParticipant> buildTaskParticipants = new HashMap<IProject, BuildTaskParticipant>();
	private List<IBuildTaskListener> listeners = new ArrayList<IBuildTaskListener>();
	/**
	 * Starts at -1 so the first list, with sequence 0 or higher, is accepted.
	 */
	private int lastSeq = -1;
	/**
	 * Stays null until the first tasksUpdated call, which is how new participants learn whether
	 * any task list has arrived yet.
	 */
	private Map<IProject, List<TaskDefinition>> lastTasks;
	private Job refreshTasksJob;

	private TasksService() {
		refreshTasksJob = new Job("Refresh Tasks") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// A disabled core ends the job without rescheduling it, so nothing refreshes until
				// another schedule call.
				if (!CodeCore.isEnabled()) {
					return Status.OK_STATUS;
				}
				if (!EngineService.getEngine().isReady()) {
					schedule(500);
					return Status.OK_STATUS;
				}
				EngineService.getEngine().refreshTasks();
				return Status.OK_STATUS;
			}
		};
		// The workspace-root rule keeps this job from running at the same time as jobs that hold
		// the root or any resource under it.
		refreshTasksJob.setRule(ResourcesPlugin.getWorkspace().getRoot());
		refreshTasksJob.setSystem(true);
		ResourcesPlugin.getWorkspace().addResourceChangeListener(new IResourceChangeListener() {
			@Override
			public void resourceChanged(IResourceChangeEvent event) {
				try {
					if (!CodeCore.isEnabled()) {
						return;
					}
					if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
						return;
					}
					if (event.getDelta() != null) {
						event.getDelta().accept(new IResourceDeltaVisitor() {

							private BuildTaskParticipant participant;
							private IProject lastProject;

							@Override
							public boolean visit(IResourceDelta delta) throws CoreException {
								IProject project = delta.getResource().getProject();
								if (project != null && project.isOpen() && (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
									// Children are visited right after their project, so the
									// cached participant is reused until the project changes,
									// which saves a locked map lookup for each resource.
									if (lastProject != project) {
										participant = getBuildTaskParticipantFor(project);
										lastProject = project;
									}
									participant.resourceChanged(delta);
								}
								// Projects that are added or opened trigger a task refresh after
								// 5000 ms.
								if (delta.getResource() instanceof IProject && (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.OPEN) != 0)) {
									refreshTasksJob.schedule(5000);
								}
								// Returning true makes the visitor descend into child deltas.
								return true;
							}
						}, false);
					}
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}
			}
		}, IResourceChangeEvent.POST_CHANGE);
	}

	public static TasksService getInstance() {
		return instance;
	}

	/**
	 * Creates the participant lazily under the map lock, so concurrent callers get the same
	 * instance. It is seeded with the project's last known tasks, which are null if no list has
	 * arrived or the project had none. The flag tells whether any list has arrived.
	 */
	public BuildTaskParticipant getBuildTaskParticipantFor(IProject project) {
		synchronized (buildTaskParticipants) {
			BuildTaskParticipant buildTaskParticipant = buildTaskParticipants.get(project);
			if (buildTaskParticipant == null) {
				List<TaskDefinition> pTasks = null;
				if (lastTasks != null) {
					pTasks = lastTasks.get(project);
				}
				buildTaskParticipant = new BuildTaskParticipant(project, pTasks, lastTasks != null);
				buildTaskParticipants.put(project, buildTaskParticipant);
			}
			return buildTaskParticipant;
		}
	}

	public void addListener(IBuildTaskListener listener) {
		synchronized (listeners) {
			// Adding the same listener twice has no effect.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(IBuildTaskListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	public void fireBuildStatusChanged(IProject project) {
		IBuildTaskListener[] notify;
		synchronized (listeners) {
			// Listeners are copied under the lock and called outside it, so a callback can add or
			// remove listeners without disturbing the loop.
			notify = listeners.toArray(new IBuildTaskListener[listeners.size()]);
		}
		for (IBuildTaskListener next : notify) {
			next.buildStatusChanged(project);
		}
	}

	private BuildTaskParticipant[] participantsSnapshot() {
		synchronized (buildTaskParticipants) {
			return buildTaskParticipants.values().toArray(new BuildTaskParticipant[0]);
		}
	}

	public void taskStarted(String taskId, int outputId, ViperTaskOutputType outputType) {
		for (BuildTaskParticipant next : participantsSnapshot()) {
			// Every participant receives every start event; the array is a copy, so the lock is
			// not held during the callbacks.
			next.taskStateChanged(taskId, true, outputId, outputType);
		}
	}

	public void taskEnded(String taskId) {
		for (BuildTaskParticipant next : participantsSnapshot()) {
			// An end event carries -1 and null in place of an output id and type.
			next.taskStateChanged(taskId, false, -1, null);
		}
	}

	public void tasksUpdated(List<TaskDefinition> tasks, int seq) {
		// Older lists are dropped, but an equal sequence is processed again. For example, after 5
		// has been accepted, 4 is ignored and 5 is applied once more.
		if (seq < lastSeq) {
			return;
		}
		lastSeq = seq;
		Map<IProject, List<TaskDefinition>> projectTasks = new HashMap<IProject, List<TaskDefinition>>();
		for (TaskDefinition nextTask : tasks) {
			// Tasks whose project has no workspace match are skipped.
			Optional<IProject> project = CodeUIUtil.findWorkspaceProject(nextTask.getProject());
			if (!project.isPresent()) {
				continue;
			}
			List<TaskDefinition> pTasks = projectTasks.get(project.get());
			if (pTasks == null) {
				pTasks = new ArrayList<TaskDefinition>();
			}
			pTasks.add(nextTask);
			projectTasks.put(project.get(), pTasks);
		}
		BuildTaskParticipant[] participants;
		synchronized (buildTaskParticipants) {
			// Setting lastTasks and taking the snapshot under the same lock as participant
			// creation means each participant either appears in this snapshot or is created
			// afterwards from the new map.
			lastTasks = projectTasks;
			participants = participantsSnapshot();
		}
		for (BuildTaskParticipant nextParticipant : participants) {
			IProject project = nextParticipant.getProject();
			// Closed or deleted projects get no update.
			if (!project.isAccessible()) {
				continue;
			}
			List<TaskDefinition> pTasks = projectTasks.get(project);
			// pTasks is null when the new list has no tasks for this project.
			nextParticipant.tasksUpdated(pTasks);
		}
	}

	public void scheduleTasksRefresh() {
		refreshTasksJob.schedule(100);
	}
}
