/*
 * Forwards each project build, incremental change set and clean to the BuildTaskParticipant that
 * TasksService returns for the project, and offers a startup job that begins watch builds. The
 * builder skips projects without a filesystem location or when the status from
 * vU.AS__111164asdfae2342fa() has ERROR severity. The startup job polls until the platform's build
 * manager exists, then calls the full-build hook for each enabled project set to always watch,
 * pausing between them.
 */
package com.privavik.eclipse.code.ui.problem;

import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.tasks.BuildTaskParticipant;
import com.privavik.eclipse.code.ui.tasks.TasksService;
import com.privavik.eclipse.code.vU;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.internal.events.InternalBuilder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CodeBuilder extends IncrementalProjectBuilder {

    /**
     * Pause in milliseconds after each always-watch project is started at startup, read from the
     * system property codemix.start.watch.delay and defaulting to 15000.
     */
    private static final long START_WATCH_DELAY = Long.getLong("codemix.start.watch.delay", 15000);

    public static final String ID = "com.privavik.eclipse.code.ui.codeBuilder";
    
    public static final Set<IProject> waitingForResponse = new HashSet<>();
    
    /**
     * Returns false when the status has ERROR severity or the project is inaccessible or closed,
     * and true otherwise.
     */
    public static boolean isEnabled(IProject project) {
        if (vU.AS__111164asdfae2342fa().getSeverity() == IStatus.ERROR) {
            return false;
        }
        if (!project.isAccessible()
                || !project.isOpen()) {
            return false;
        }
        return true;
    }

    /**
     * Waits until the BuildManager has been started (rescheduling while it is not),
     * then starts a build for every enabled project whose settings ask to always watch.
     */
	public static void verifyBuildOnStartup() {
		Job job = new Job("Verifying projects...") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The static buildManager field of InternalBuilder is read by reflection; null
					// means the build manager has not started yet, so the job reschedules itself
					// in 250 ms and exits. If the lookup throws, the error is logged and the
					// projects are processed anyway.
					Field bmField = InternalBuilder.class.getDeclaredField("buildManager"); //$NON-NLS-1$
					bmField.setAccessible(true);
					if (bmField.get(null) == null) {
						schedule(250L);
						return Status.OK_STATUS;
					}
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}
				IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
				for (IProject project : projects) {
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					if (!project.isAccessible()) {
						continue;
					}
					if (!isEnabled(project)) {
						continue;
					}
					BuildTaskParticipant buildTaskParticipant = TasksService.getInstance().getBuildTaskParticipantFor(project);
					// Only always-watch projects get a full-build hook call here; the sleep spaces
					// consecutive starts by START_WATCH_DELAY, and an interrupted sleep moves on
					// to the next project.
					if (buildTaskParticipant.getSettings().isAlwaysWatch()) {
						buildTaskParticipant.builderBuildParticipant(monitor);
						try {
							Thread.sleep(START_WATCH_DELAY);
						} catch (InterruptedException e) {
							// do nothing
						}
					}
				}
				return Status.OK_STATUS;
			}
		};
		// The first run waits 15 seconds after scheduling.
		job.schedule(15000L);
	}


    public CodeBuilder() {
    }

    @Override
    protected IProject[] build(int kind, Map<String, String> args, IProgressMonitor monitor) throws CoreException {
        IProject project = getProject();

        if (project == null
                || project.getLocation() == null
                || vU.AS__111164asdfae2342fa().getSeverity() == IStatus.ERROR) {
            return new IProject[] {
                    project
            };
        }

        BuildTaskParticipant buildTaskParticipant = TasksService.getInstance().getBuildTaskParticipantFor(project);

        // Incremental and auto builds pass the resource delta, which the platform may give as null
        // when it has none. Full builds call the build hook, and any other kind, such as a clean
        // build, does nothing here.
        switch (kind) {
            case INCREMENTAL_BUILD:
            case AUTO_BUILD:
                IResourceDelta delta = getDelta(project);
                buildTaskParticipant.builderIncrementalParticipant(delta, monitor);
                break;
            case FULL_BUILD:
                buildTaskParticipant.builderBuildParticipant(monitor);
                break;
        }
        return new IProject[] {
                project
        };
    }

    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException {
        // Cleaning goes straight to the participant, with no enabled or status check.
        BuildTaskParticipant buildTaskParticipant = TasksService.getInstance().getBuildTaskParticipantFor(getProject());
        buildTaskParticipant.builderCleanParticipant(monitor);
    }
}
