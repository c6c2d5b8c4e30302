/*
 * Validation action contract: label, availability check, and asynchronous run with a Boolean
 * outcome.
 */
package com.privavik.eclipse.code.ui.tasks;

import java.util.concurrent.CompletableFuture;

public interface IValidationParticipant {

    String getLabel();

    boolean isAvailable();

    CompletableFuture<Boolean> performNow();
}
