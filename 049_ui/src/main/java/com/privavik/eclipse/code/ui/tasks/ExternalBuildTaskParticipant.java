/*
 * Offers running an external build Task for the project. Ready checks are evaluated once in the
 * constructor through WaitReadyJob. While the BuildTaskParticipant is in external watch mode, the
 * label comes from the watch participant and the action is unavailable. performInternal either
 * handles a task that is already running by asking whether to restart, or starts a new run. A new
 * run schedules a progress job blocked on the caller's future, records start metrics, completes
 * the future true when the task reports done, and starts the task once CodeService is ready.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.model.ReadyCheck;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider;
import com.privavik.eclipse.code.core.metrics.CodeMetricsProvider.CodeMetricAction;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;

import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class ExternalBuildTaskParticipant extends ExternalTaskParticipant {

    private BuildTaskParticipant participant;
    private String readyMessage;
    /**
     * Future of the most recently started run, kept so that a restart can complete it with false.
     */
    private CompletableFuture<Boolean> runningFuture;

    ExternalBuildTaskParticipant(BuildTaskParticipant participant,
            Task task) {
        super(task);
        this.participant = participant;

        ReadyCheck[] readyChecks = task.getReadyChecks();
        if(readyChecks != null) {
            WaitReadyJob job = new WaitReadyJob(participant.getProject(), task);
            if(!job.isReady()) {
                // Set only when ready checks exist and fail; tasks without checks count as ready
                // here.
                readyMessage = job.getWaitingMessageIfAny();
            }
        }
    }

    @Override
    public String getLabel() {
        if(participant.isWatchingExternal()) {
            return participant.getWatchParticipant().getLabel();
        }
        if(readyMessage != null) {
            return "\"" + getTaskName() + "\": " + readyMessage;
        }
        return "Run \"" + getTaskName() + "\" for compilation errors "
                + getTaskExtensions();
    }

    @Override
    public boolean isAvailable() {
        if(readyMessage == null && !participant.isWatchingExternal()) {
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
            // confirm if build is already running
            if(task.isRunning()) {
                // confirm what we should do here
                int result = PlatformUIUtil.openMessageDialog(MessageDialog.QUESTION,
                        PlatformUIUtil.getActiveShell(),
                        "Build Already Running",
                        "A build process is already running for \""
                                + participant.getProject().getName()
                                + "\". Do you want to let it finish or restart the build task?",
                        0,
                        "Restart Build",
                        "Cancel");
                // Index 1 is "Cancel". Index 0, the default "Restart Build", falls through to the
                // restart path.
                if(result == 1) {
                    future.complete(false);
                    return;
                } else if(runningFuture != null && !runningFuture.isDone()) {
                    // The run being replaced reports false to whoever awaits it.
                    runningFuture.complete(false);
                }
                // schedule another run after termination, stop the build
                task.addRunWhenDone(() -> {
                    // The same future is retried once the task stops, so the caller of performNow
                    // receives the restarted run's result. asyncExec moves the retry onto the UI
                    // thread, which the dialog needs.
                    Display.getDefault().asyncExec(() -> performInternal(future));
                });
                task.stop();
                return;
            }
            // Stored before the save prompt, so it is recorded even if saving is declined and the
            // future then completes false.
            runningFuture = future;

            if(participant.recommendSavingFilesIfDirty("Build")) {
                // forward build execution to engine service    
                Job job = new Job("Building " + participant.getProject().getName()) {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("Building " + participant.getProject().getName(), IProgressMonitor.UNKNOWN);
                        monitor.subTask("Executing \""
                                + getTaskName()
                                + "\" in Terminal+...");
                        // Keeps the progress entry open until the run's future completes.
                        future.join();
                        monitor.done();
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();

                CodeMetricsProvider.record(CodeMetricAction.BUILDPIPELINE$STARTBUILD$TRIGGERED);
                CodeMetricsProvider.record(CodeMetricAction.BUILDPIPELINE$STARTBUILD$WITHTASK);

                task.addRunWhenDone(() -> {
                    // Skips futures that are already completed, for example with false by a
                    // restart.
                    if(!future.isDone()) {
                        future.complete(true);
                    }
                });

                // The start is deferred until the service is ready, so the task may begin after
                // this method returns.
                CodeService.getService().runWhenReady(() -> task.start(participant));

                participant.fireBuildStatusChangedIfNeeded();
                return;
            }
        }
        future.complete(false);
    }

}
