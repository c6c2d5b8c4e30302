/*
 * Wizard page for a JSF formatted output control. It adds one escape check box to the properties
 * of ComponentPropertiesWizardPage and writes its state as the escape attribute.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for adding JSF formatted output controls.
 */
public class CreateFormattedOutputWizardPage extends
		ComponentPropertiesWizardPage {
	private static final String PAGE_DESCRIPTION = Messages.CreateFormattedOutputWizardPage_description;
	private static final String PAGE_NAME = "CreateJSFFormattedOutput";
	private static final String PAGE_TITLE = Messages.CreateFormattedOutputWizardPage_title;
	/**
	 * The escape flag.
	 */
	private SelectionButtonDialogField escape;

	/**
	 * Constructor.
	 */
	public CreateFormattedOutputWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "no_image");
	}

	@Override
	protected void appendSpecificAttributeValues(StringBuffer buffer) {
		// escape is created in createComponentSpecificControls and is null until that method has
		// run, so the controls must be built before attributes are appended.
		JSFWizardUtil.appendAttribute(buffer, escape, "escape"); //$NON-NLS-1$
	}

	@Override
	protected void createComponentSpecificControls(Composite composite) {
		escape = JSFWizardUtil.createCheckBox(composite,
				Messages.CreateFormattedOutputWizardPage_label_escape,
				getAdapter());
	}

}
