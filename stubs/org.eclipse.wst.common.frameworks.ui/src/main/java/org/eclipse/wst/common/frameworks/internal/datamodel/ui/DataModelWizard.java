// Stand-in for WTP's data model wizard (outside code that no registry serves): only the members the parts call.
// A wizard over one data model: it finishes when the model validates, and then runs the model's default operation.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelProvider;

public abstract class DataModelWizard extends Wizard {
	private IDataModel dataModel;

	public DataModelWizard() {
		setNeedsProgressMonitor(true);
	}

	public DataModelWizard(IDataModel dataModel) {
		this();
		this.dataModel = dataModel;
	}

	protected abstract IDataModelProvider getDefaultProvider();

	public IDataModel getDataModel() {
		if (dataModel == null) {
			dataModel = DataModelFactory.createDataModel(getDefaultProvider());
		}
		return dataModel;
	}

	public void addPages() {
		doAddPages();
	}

	protected void doAddPages() {
	}

	public boolean canFinish() {
		return getDataModel().validate().getSeverity() != IStatus.ERROR && super.canFinish();
	}

	protected boolean prePerformFinish() {
		return true;
	}

	protected void postPerformFinish() throws InvocationTargetException {
	}

	protected boolean runForked() {
		return false;
	}

	protected boolean isCancelable() {
		return false;
	}

	public boolean performFinish() {
		if (!prePerformFinish()) {
			return false;
		}
		final IDataModelOperation operation = getDataModel().getDefaultOperation();
		try {
			if (operation != null) {
				final IStatus[] result = new IStatus[1];
				getContainer().run(runForked(), isCancelable(), monitor -> {
					try {
						result[0] = operation.execute(monitor, null);
					} catch (Exception e) {
						throw new InvocationTargetException(e);
					}
				});
				if (result[0] != null && result[0].getSeverity() == IStatus.ERROR) {
					ErrorDialog.openError(getShell(), getWindowTitle(), null, result[0]);
					return false;
				}
			}
			postPerformFinish();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			IStatus status = cause instanceof CoreException ? ((CoreException) cause).getStatus()
					: new org.eclipse.core.runtime.Status(IStatus.ERROR, "org.eclipse.wst.common.frameworks.ui", String.valueOf(cause.getMessage()), cause);
			ErrorDialog.openError(getShell(), getWindowTitle(), null, status);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
