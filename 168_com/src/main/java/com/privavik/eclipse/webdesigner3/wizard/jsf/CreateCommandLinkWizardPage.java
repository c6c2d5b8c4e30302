/*
 * Wizard page for a JSF command link whose only field of its own is an action text field.
 * createInputComponentControls creates that field and appendSpecificInputAttributeValues writes it
 * as the action attribute, so the controls must be built before attributes are appended. The
 * converter, required and validator hooks all return false.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.StringDialogField;
import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page for adding command link controls.
 */
public final class CreateCommandLinkWizardPage extends
		InputComponentPropertiesWizardPage {
	private static final String PAGE_DESCRIPTION = Messages.CreateCommandLinkWizardPage_description;
	private static final String PAGE_NAME = "CreateJSFCommandLink";
	private static final String PAGE_TITLE = Messages.CreateCommandLinkWizardPage_title;
	/**
	 * The action.
	 */
	private StringDialogField action;

	/**
	 * Constructor.
	 */
	public CreateCommandLinkWizardPage() {
		super(PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.link"); //$NON-NLS-1$
	}

	@Override
	protected void appendSpecificInputAttributeValues(StringBuffer buffer) {
		// This is the page's only attribute of its own. action stays null until
		// createInputComponentControls has run.
		JSFWizardUtil.appendAttribute(buffer, action, "action"); //$NON-NLS-1$
	}

	@Override
	protected void createInputComponentControls(Composite composite) {
		action = JSFWizardUtil.createTextField(composite,
				Messages.CreateCommandLinkWizardPage_label_action,
				getAdapter());
	}

	@Override
	protected boolean hasConverterProperty() {
		return false;
	}

	@Override
	protected boolean hasRequired() {
		return false;
	}

	@Override
	protected boolean hasValidator() {
		return false;
	}

	@Override
	protected String getValuePropertyLabel() {
		return Messages.CreateCommandLinkWizardPage_label_value;
	}
}
