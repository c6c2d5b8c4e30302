package com.privavik.eclipse.typescript;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Rebuilds projects in the background.
 */
public final class Builders {

    private Builders() {
    }

    /** Schedules a clean build of the project as a user job. */
    public static void rebuildProject(final IProject project) {
        Job job = new Job("Rebuilding " + project.getName()) {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    project.build(IncrementalProjectBuilder.CLEAN_BUILD, monitor);
                    project.build(IncrementalProjectBuilder.FULL_BUILD, monitor);
                } catch (CoreException e) {
                    return e.getStatus();
                }
                return Status.OK_STATUS;
            }
        };
        job.setRule(project.getWorkspace().getRuleFactory().buildRule());
        job.setUser(true);
        job.schedule();
    }
}
