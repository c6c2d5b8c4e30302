/*
 * Schedules standard project creation under the operation id given at construction, and adds one
 * follow-up operation that creates and opens a readme for that same id.
 */
package com.privavik.eclipse.code.angularide.wizards.model;

import com.privavik.eclipse.code.angularide.operation.CreateAndOpenReadmeOperation;
import com.privavik.eclipse.core.startup.IStartupOperationHandler;
import com.privavik.eclipse.startup.operation.IOperationScheduler;

import java.util.Collections;
import java.util.List;

public class StandardProjectCreationOperationScheduler implements IOperationScheduler {

	private String operationId;

	public StandardProjectCreationOperationScheduler(String operationId) {
		this.operationId = operationId;
	}

	@Override
	public String getOperationId() {
		return operationId;
	}

	@Override
	public List<IStartupOperationHandler> getAdditionalOperations() {
		// A fixed one-element list, built anew on each call.
		return Collections.singletonList(new CreateAndOpenReadmeOperation(operationId));
	}
}
