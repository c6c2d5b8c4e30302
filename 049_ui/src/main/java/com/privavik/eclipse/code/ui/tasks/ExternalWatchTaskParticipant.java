/*
 * Offers starting the project's watch task, whose state is the watching flag on
 * BuildTaskParticipant. performNow turns watching on and completes at once with whether watching
 * is now active; it does not wait for any run.
 */
package com.privavik.eclipse.code.ui.tasks;

import java.util.concurrent.CompletableFuture;

public class ExternalWatchTaskParticipant extends ExternalTaskParticipant {

    private BuildTaskParticipant participant;

    ExternalWatchTaskParticipant(BuildTaskParticipant participant, Task task) {
        super(task);
        this.participant = participant;
    }

    @Override
    public String getLabel() {
        if(participant.isWatchingExternal()) {
            return "\"" + getTaskName() + "\" is running for compilation errors "
                    + getTaskExtensions();
        }
        return "Run \"" + getTaskName() + "\" to watch for errors "
                + getTaskExtensions();
    }

    @Override
    public boolean isAvailable() {
        // Unavailable while watching, so watching cannot be started twice.
        return !participant.isWatchingExternal();
    }

    @Override
    public CompletableFuture<Boolean> performNow() {
        participant.ensureWatchingExternal(true);
        CompletableFuture<Boolean> future = new CompletableFuture<Boolean>();
        future.complete(participant.isWatchingExternal());
        return future;
    }
}
