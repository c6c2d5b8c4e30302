// Stand-in for WTP's data model framework (outside code that no registry serves): only the members the parts call.
// An undoable operation that works on a data model; subclasses do the work in execute.
package org.eclipse.wst.common.frameworks.datamodel;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public abstract class AbstractDataModelOperation extends AbstractOperation implements IDataModelOperation {
	protected static final IStatus OK_STATUS = Status.OK_STATUS;

	protected IDataModel model;

	public AbstractDataModelOperation() {
		super("");
	}

	public AbstractDataModelOperation(IDataModel model) {
		super("");
		this.model = model;
	}

	public IDataModel getDataModel() {
		return model;
	}

	public IStatus redo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return Status.OK_STATUS;
	}

	public IStatus undo(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
		return Status.OK_STATUS;
	}
}
