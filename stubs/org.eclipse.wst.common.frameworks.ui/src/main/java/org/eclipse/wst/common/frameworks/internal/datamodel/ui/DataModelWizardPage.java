// Stand-in for WTP's data model wizard page (outside code that no registry serves): only the members the parts call.
// A wizard page over a data model: it shows the first failing check of the properties it names.
package org.eclipse.wst.common.frameworks.internal.datamodel.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wst.common.frameworks.datamodel.DataModelEvent;
import org.eclipse.wst.common.frameworks.datamodel.IDataModel;
import org.eclipse.wst.common.frameworks.datamodel.IDataModelListener;

public abstract class DataModelWizardPage extends WizardPage implements IDataModelListener {
	protected IDataModel model;
	protected DataModelSynchHelper synchHelper;

	protected DataModelWizardPage(IDataModel model, String pageName) {
		super(pageName);
		this.model = model;
		this.synchHelper = new DataModelSynchHelper(model);
		model.addListener(this);
	}

	protected DataModelWizardPage(IDataModel model, String pageName, String title, ImageDescriptor titleImage) {
		this(model, pageName);
		setTitle(title);
		setImageDescriptor(titleImage);
	}

	public IDataModel getDataModel() {
		return model;
	}

	private boolean firstTimeToPage = true;

	/** The wizard when it is a data model wizard, else null. */
	protected DataModelWizard getDataModelWizard() {
		return getWizard() instanceof DataModelWizard ? (DataModelWizard) getWizard() : null;
	}

	/** Whether the page has not been shown before (enter sets it to false). */
	protected boolean isFirstTimeToPage() {
		return firstTimeToPage;
	}

	/** Called each time the page is shown. */
	protected void enter() {
		firstTimeToPage = false;
	}

	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			enter();
		}
	}

	/** A synch helper that binds the page's controls to the model's properties. */
	protected DataModelSynchHelper initializeSynchHelper(IDataModel dm) {
		return new DataModelSynchHelper(dm);
	}

	protected abstract Composite createTopLevelComposite(Composite parent);

	/** The context help id of the page; none by default. */
	protected String getInfopopID() {
		return null;
	}

	protected abstract String[] getValidationPropertyNames();

	public void createControl(Composite parent) {
		Control top = createTopLevelComposite(parent);
		setControl(top);
		validatePage(showValidationErrorsOnEnter());
	}

	/** Whether the page shows the first failing check as soon as it opens. */
	protected boolean showValidationErrorsOnEnter() {
		return false;
	}

	public void propertyChanged(DataModelEvent event) {
		if (getControl() != null && !getControl().isDisposed()) {
			validatePage(true);
		}
	}

	protected void validatePage() {
		validatePage(true);
	}

	protected void validatePage(boolean showMessage) {
		IStatus found = null;
		String[] names = getValidationPropertyNames();
		if (names != null) {
			for (String name : names) {
				IStatus status = model.validateProperty(name);
				if (status != null && !status.isOK()) {
					found = status;
					break;
				}
			}
		}
		if (found == null) {
			setErrorMessage(null);
			setMessage(null);
			setPageComplete(true);
		} else if (found.getSeverity() == IStatus.ERROR) {
			setErrorMessage(showMessage ? found.getMessage() : null);
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setMessage(found.getMessage(), found.getSeverity() == IStatus.WARNING ? IMessageProvider.WARNING : IMessageProvider.INFORMATION);
			setPageComplete(true);
		}
	}

	public void dispose() {
		model.removeListener(this);
		synchHelper.dispose();
		super.dispose();
	}
}
