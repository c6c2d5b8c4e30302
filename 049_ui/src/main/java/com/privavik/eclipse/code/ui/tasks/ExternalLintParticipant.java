/*
 * Offers running an external lint Task for the project, following the same flow as the build
 * participant but without watch mode or metrics. Ready checks run once in the constructor, and a
 * non-null readyMessage makes the action unavailable. When the task is already running, the user
 * picks restart or cancel. Restart completes the previous run's future with false, stops the task,
 * and retries with the same future after termination. A normal run schedules a progress job that
 * waits on the future, completes the future true when the task reports done, and starts the task
 * when CodeService is ready.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.model.ReadyCheck;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExternalLintParticipant extends ExternalTaskParticipant {

    private BuildTaskParticipant participant;
    private String readyMessage = null;
    /**
     * Future of the run in progress. It is cleared when that run completes normally and otherwise
     * stays until a restarted run replaces it.
     */
    private CompletableFuture<Boolean> runningFuture;

    ExternalLintParticipant(BuildTaskParticipant participant, Task task) {
        super(task);
        this.participant = participant;

        ReadyCheck[] readyChecks = task.getReadyChecks();
        if(readyChecks != null) {
            WaitReadyJob job = new WaitReadyJob(participant.getProject(), task);
            if(!job.isReady()) {
                readyMessage = job.getWaitingMessageIfAny();
            }
        }
    }

    @Override
    public String getLabel() {
        if(readyMessage != null) {
            return "\"" + getTaskName() + "\": " + readyMessage;
        }
        return "Run \"" + getTaskName() + "\" for linting errors "
                + getTaskExtensions();
    }

    @Override
    public boolean isAvailable() {
        if(readyMessage == null) {
            return true;
        }
        return false;
    }

    @Override
    public CompletableFuture<Boolean> performNow() {
        CompletableFuture<Boolean> future = new CompletableFuture<Boolean>();
        performInternal(future);
        return future;
    }

    private void performInternal(CompletableFuture<Boolean> future) {
        if(isAvailable()) {
            // confirm if lint is already running
            if(task.isRunning()) {
                // confirm what we should do here
                int result = PlatformUIUtil.openMessageDialog(MessageDialog.QUESTION,
                        PlatformUIUtil.getActiveShell(),
                        "Lint Already Running",
                        "A lint process is already running for \""
                                + participant.getProject().getName()
                                + "\". Do you want to let it finish or restart the lint task?",
                        0,
                        "Restart Lint",
                        "Cancel");
                // Index 1 is "Cancel". Choosing "Restart Lint" (index 0, the default) continues to
                // the restart path.
                if(result == 1) {
                    future.complete(false);
                    return;
                } else if(runningFuture != null && !runningFuture.isDone()) {
                    runningFuture.complete(false);
                }

                // wait for existing task to be done, then schedule again
                task.addRunWhenDone(() -> {
                    // asyncExec brings the retry back onto the UI thread, where it may open the
                    // dialog again if the task still reports running.
                    Display.getDefault().asyncExec(() -> performInternal(future));
                });
                // we need to stop the running task, first
                task.stop();
                return;
            }
            // Recorded before the save prompt, so a declined save leaves it pointing at a future
            // that is completed false.
            runningFuture = future;

            if(participant.recommendSavingFilesIfDirty("Lint")) {
                // forward linting execution to engine service
                Job job = new Job("Linting " + participant.getProject().getName()) {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("Linting " + participant.getProject().getName(), IProgressMonitor.UNKNOWN);
                        monitor.subTask("Executing \""
                                + getTaskName()
                                + "\" in Terminal+...");
                        // Holds the progress entry open until the run's future completes.
                        future.join();
                        monitor.done();
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();

                task.addRunWhenDone(() -> {
                    // A future already completed false by a restart is left alone, and in that
                    // case runningFuture is not cleared.
                    if(!future.isDone()) {
                        future.complete(true);
                        runningFuture = null;
                    }
                });

                // The start is deferred, so the task may begin only after this method has
                // returned.
                CodeService.getService().runWhenReady(() -> task.start(participant));

                participant.fireBuildStatusChangedIfNeeded();
                return;
            }
        }
        future.complete(false);
    }

}
