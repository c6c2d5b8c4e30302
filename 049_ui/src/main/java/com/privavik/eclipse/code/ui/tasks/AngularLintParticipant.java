/*
 * Offers running "ng lint" on a project as a validation action. The constructor decides
 * availability once: a not-ready message from NodeReadyChecker wins, and otherwise an enabled
 * installed extension whose id contains "tslint" must be found within 500 ms. readyMessage stays
 * null only when both checks pass, and getLabel and isAvailable read from it. After dirty files
 * are dealt with, performNow schedules a progress job that waits on the returned future and asks
 * the engine to run a shell task. The future completes true when that task finishes, exceptionally
 * on error, and false when the action is unavailable or saving is declined.
 */
package com.privavik.eclipse.code.ui.tasks;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition;
import com.privavik.eclipse.code.core.engine.model.ViperTaskDefinition.ViperRuntimeKind;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions.ViperPanelKind;
import com.privavik.eclipse.code.core.engine.model.ViperTaskPresentationOptions.ViperRevealKind;
import com.privavik.eclipse.code.core.extensions.ExtensionsService;
import com.privavik.eclipse.code.core.extensions.InstalledExtension;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class AngularLintParticipant implements IValidationParticipant {

    private BuildTaskParticipant participant;
    /**
     * Null means available. Only the constructor writes it, so availability is fixed for the life
     * of the object.
     */
    private String readyMessage;

    AngularLintParticipant(BuildTaskParticipant participant) {
        this.participant = participant;

        NodeReadyChecker ready = new NodeReadyChecker(participant.getProject());
        if(!ready.isReady()) {
            readyMessage = ready.getWaitingMessage();
        }
        if(readyMessage == null) {
            boolean foundTSLint = false;

            try {
                // A timeout or failed lookup throws and lands in the catch below, which leaves
                // foundTSLint false.
                Set<InstalledExtension> extensions = ExtensionsService.getInstance()
                      .getInstalledExtensions(false)
                      .get(500, TimeUnit.MILLISECONDS);
                
                // if this is not installed, at least show a warning and make it unavailable
                if(extensions != null) {
                    for(InstalledExtension next: extensions) {
                        // This is a substring match, so any extension id containing "tslint"
                        // counts, but only if it is enabled.
                        if(next.getId().contains("tslint") && next.isEnabled()) {
                            foundTSLint = true;
                            break;
                        }                    
                    }
                }
            } catch(Exception ex) {
                // lookup failed or timed out, treat as not found
            }

            if(!foundTSLint) {
                readyMessage = "enable the TS Lint extension for linting";
            }
        }
    }

    @Override
    public String getLabel() {
        if(readyMessage != null) {
            return "\"ng lint\": " + readyMessage;
        }
        return "Run \"ng lint\" for linting errors ";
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
        if(isAvailable()) {
            if(participant.recommendSavingFilesIfDirty("Lint")) {
                // forward linting execution to engine service
                Job job = new Job("Linting " + participant.getProject().getName()) {

                    @Override
                    protected IStatus run(IProgressMonitor monitor) {
                        monitor.beginTask("Linting " + participant.getProject().getName(), IProgressMonitor.UNKNOWN);
                        monitor
                                .subTask("Executing \"ng lint\" in Terminal+...");
                        // Keeps the progress entry open until the engine reports the lint task
                        // finished.
                        future.join();
                        monitor.done();
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();

                // we hook up to the process result and return the handle
                IProject project = participant.getProject();
                // Including the project name makes the task identifier distinct per project.
                ViperTaskDefinition task = new ViperTaskDefinition("codemix-linting-for-" + project.getName());
                task.setCommand("ng");
                task.setArgs(new String[] { "lint" });
                task.setTaskName("ng lint");
                task.setLabel("ng lint");
                task.setWorkspaceFolder(project.getLocation().toOSString());
                task.setProjectPath(project.getLocation().toOSString());
                // Lint output is parsed with the "$tslint5" problem matcher.
                task.setProblemMatcher(new String[] { "$tslint5" });
                task.setRuntime(ViperRuntimeKind.SHELL);
                task.setPresentation(new ViperTaskPresentationOptions(true,
                        true,
                        ViperRevealKind.ALWAYS,
                        ViperPanelKind.NEW));
                EngineService.getEngine().runCustomTask(task)
                        .whenCompleteAsync((result, error) -> {
                            if(error != null) {
                                future.completeExceptionally(error);
                            } else {
                                future.complete(true);
                            }
                        });

                participant.fireBuildStatusChangedIfNeeded();
                return future;
            }
        }
        // Reached when the action is unavailable or when recommendSavingFilesIfDirty returns
        // false.
        future.complete(false);
        return future;
    }

}
