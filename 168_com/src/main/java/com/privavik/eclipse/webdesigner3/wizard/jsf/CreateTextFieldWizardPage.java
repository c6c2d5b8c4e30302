/*
 * Wizard page for a JSF inputText tag that adds no controls or attributes to the inherited
 * input-component page; it supplies only its constructor arguments and the label text returned by
 * getValuePropertyLabel.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.swt.widgets.Composite;

public final class CreateTextFieldWizardPage extends
		InputComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreateTextFieldWizardPage_description;
	private final static String PAGE_NAME = "CreateJSFTextField"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreateTextFieldWizardPage_title;

	/**
	 * Creates wizard page for the 'inputText' JSF component.
	 */
	public CreateTextFieldWizardPage() {
		// The page name, title, description and "wizard.text" go to the input-component base; no
		// fields are needed because the page has no extra controls.
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"wizard.text"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#createInputComponentControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createInputComponentControls(Composite composite) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#appendSpecificInputAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificInputAttributeValues(StringBuffer xml) {
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#getValuePropertyLabel()
	 */
	protected String getValuePropertyLabel() {
		// The label is read from Messages, so it follows the plug-in's localized text.
		return Messages.CreateTextFieldWizardPage_label_value; 
	}

}
