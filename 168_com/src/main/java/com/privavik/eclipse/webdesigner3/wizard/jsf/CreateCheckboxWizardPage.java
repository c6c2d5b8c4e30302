/*
 * First page of the single JSF checkbox wizard; it adds no controls or attributes beyond those of
 * InputComponentPropertiesWizardPage and uses the wizard.checkbox image.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.widgets.Composite;

public class CreateCheckboxWizardPage extends InputComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.jsf_CreateCheckboxWizardPage_title;

	private static final String PAGE_NAME = "CreateJSFCheckbox"; //$NON-NLS-1$

	private static final String PAGE_TITLE = Messages.jsf_CreateCheckboxWizardPage_description;

	public CreateCheckboxWizardPage() {
		super( PAGE_NAME, PAGE_TITLE, PAGE_DESCRIPTION, "wizard.checkbox" ); //$NON-NLS-1$
	}

	protected void appendSpecificInputAttributeValues(StringBuffer xml) {}

	protected void createInputComponentControls(Composite composite) {}

}
