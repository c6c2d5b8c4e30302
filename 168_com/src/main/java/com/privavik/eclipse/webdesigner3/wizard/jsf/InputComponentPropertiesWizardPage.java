package com.privavik.eclipse.webdesigner3.wizard.jsf;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * Base page of the JSF input components: the component's own controls, then "required" and the
 * validator method where the component has them (hasRequired, hasValidator).
 */
public abstract class InputComponentPropertiesWizardPage extends ComponentPropertiesWizardPage {

	private SelectionButtonDialogField required;

	private StringDialogField validator;

	public InputComponentPropertiesWizardPage(String name, String title, String description, String imageName) {
		super(name, title, description, imageName);
	}

	protected abstract void createInputComponentControls(Composite composite);

	protected abstract void appendSpecificInputAttributeValues(StringBuffer xml);

	protected final void createComponentSpecificControls(Composite composite) {
		createInputComponentControls(composite);
		if (hasRequired())
			required = JSFWizardUtil.createCheckBox(composite, "Required", getAdapter()); //$NON-NLS-1$
		if (hasValidator())
			validator = JSFWizardUtil.createTextField(composite, "Validator method:", getAdapter()); //$NON-NLS-1$
	}

	/** The component's attributes, then required and validator; a field the hooks left out adds nothing. */
	protected final void appendSpecificAttributeValues(StringBuffer xml) {
		appendSpecificInputAttributeValues(xml);
		if (required != null && required.isSelected())
			JSFWizardUtil.appendAttribute(xml, required, "required"); //$NON-NLS-1$
		JSFWizardUtil.appendAttribute(xml, validator, "validator"); //$NON-NLS-1$
	}

	protected boolean hasRequired() {
		return true;
	}

	protected boolean hasValidator() {
		return true;
	}

	protected final IStatus validate() {
		return childComponentValidate();
	}

	protected IStatus childComponentValidate() {
		return OK_STATUS;
	}
}
