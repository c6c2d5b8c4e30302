/*
 * Always-available participant that validates through the plugin's own handlers instead of an
 * external process. performNow schedules a job that triggers editor change-handler validation,
 * then calls validateNow on the BuildTaskParticipant and completes the future true. Only the label
 * text varies, depending on the project type.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.ChangeHandlerManager;
import com.privavik.eclipse.code.core.projects.util.AngularProjectUtil;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Initiates local, code plugin based validation.
 *
 */
public class GenericValidationParticipant implements IValidationParticipant {

    private BuildTaskParticipant participant;

    GenericValidationParticipant(BuildTaskParticipant participant) {
        this.participant = participant;
    }

    @Override
    public String getLabel() {
        // The Angular CLI check comes first, so Angular projects get that label even when they
        // have a build task.
        boolean isAngularProject = AngularProjectUtil.isAngularCLIProject(participant.getProject());
        if(isAngularProject) {
            return "Validate Angular templates and other files in project";
        }
        if(participant.getBuildTask() != null) {
            return "Validate other files in the project";
        }
        return "Validate known files in the project";
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public CompletableFuture<Boolean> performNow() {
        CompletableFuture<Boolean> future = new CompletableFuture<Boolean>();

        Job job = new Job("Preparing validation") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // first trigger validation on change handlers
                ChangeHandlerManager.triggerValidationForEditors();
                participant.validateNow();
                // Completed from the job thread, after validateNow returns.
                future.complete(true);
                return Status.OK_STATUS;
            }
        };
        job.schedule();

        return future;
    }

}
