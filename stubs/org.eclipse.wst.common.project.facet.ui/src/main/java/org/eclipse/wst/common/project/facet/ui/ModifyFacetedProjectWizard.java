// Stand-in for WTP's faceted project wizard (outside code that no registry serves): only the members the parts call.
// A wizard that makes or changes a faceted project through its working copy: its first pages come from
// createBeginingPages; finishing runs performFinish(IProgressMonitor), which runs the data model's operation (it makes
// the project and installs the working copy's facets).
package org.eclipse.wst.common.project.facet.ui;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelOperation;
import org.eclipse.wst.common.frameworks.internal.datamodel.ui.DataModelWizard;
import org.eclipse.wst.common.project.facet.core.IFacetedProject;
import org.eclipse.wst.common.project.facet.core.IFacetedProjectWorkingCopy;
import org.eclipse.wst.common.project.facet.core.ProjectFacetsManager;

public abstract class ModifyFacetedProjectWizard extends DataModelWizard {
	private static final String PLUGIN_ID = "org.eclipse.wst.common.project.facet.ui";

	public ModifyFacetedProjectWizard() {
		super();
	}

	public ModifyFacetedProjectWizard(IDataModel dataModel) {
		super(dataModel);
	}

	/** The working copy of the project the wizard makes or changes. */
	public abstract IFacetedProjectWorkingCopy getFacetedProjectWorkingCopy();

	/** The faceted project: once the wizard has made it, the workspace project of the working copy. */
	public IFacetedProject getFacetedProject() {
		IFacetedProjectWorkingCopy fpjwc = getFacetedProjectWorkingCopy();
		if (fpjwc == null) {
			return null;
		}
		IProject project = fpjwc.getProject();
		if (project != null && project.isAccessible()) {
			try {
				IFacetedProject faceted = ProjectFacetsManager.create(project);
				if (faceted != null) {
					return faceted;
				}
			} catch (CoreException e) {
				// the project's facet settings cannot be read: the working copy's project stands
			}
		}
		return fpjwc.getFacetedProject();
	}

	/** The pages shown first. */
	protected IWizardPage[] createBeginingPages() {
		return new IWizardPage[0];
	}

	protected void doAddPages() {
		for (IWizardPage page : createBeginingPages()) {
			addPage(page);
		}
	}

	/** Makes or changes the project: runs the data model's operation. */
	protected void performFinish(IProgressMonitor monitor) throws CoreException {
		IDataModelOperation operation = getDataModel().getDefaultOperation();
		if (operation == null) {
			return;
		}
		IStatus status;
		try {
			status = operation.execute(monitor, null);
		} catch (ExecutionException e) {
			throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
		}
		if (status != null && status.getSeverity() == IStatus.ERROR) {
			throw new CoreException(status);
		}
	}

	public boolean performFinish() {
		if (!prePerformFinish()) {
			return false;
		}
		try {
			getContainer().run(runForked(), isCancelable(), monitor -> {
				try {
					performFinish(monitor);
				} catch (CoreException e) {
					throw new InvocationTargetException(e);
				}
			});
			postPerformFinish();
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			IStatus status = cause instanceof CoreException ? ((CoreException) cause).getStatus()
					: new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(cause.getMessage()), cause);
			ErrorDialog.openError(getShell(), getWindowTitle(), null, status);
			return false;
		} catch (InterruptedException e) {
			return false;
		}
		return true;
	}
}
