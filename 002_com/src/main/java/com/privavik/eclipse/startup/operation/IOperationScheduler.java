/*
 * Contract for a scheduler that reports its operation id and supplies a list of extra startup
 * operation handlers.
 */
package com.privavik.eclipse.startup.operation;

import com.privavik.eclipse.core.startup.IStartupOperationHandler;

import java.util.List;

public interface IOperationScheduler {
    /**
     * Returns the operation id.
     */
    String getOperationId();

    List<IStartupOperationHandler> getAdditionalOperations();
}
