/*
 * Wizard page for a JSF inputSecret tag, built on the input-component page. It adds one redisplay
 * check box in createInputComponentControls and writes that box out as the redisplay attribute in
 * appendSpecificInputAttributeValues.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.swt.widgets.Composite;

public final class CreatePasswordWizardPage extends InputComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreatePasswordWizardPage_description;
	
	private static final String PAGE_NAME = "CreateJSFPassword"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreatePasswordWizardPage_title;
	
	private SelectionButtonDialogField redisplay;

	/**
	 * Creates wizard page for the 'inputSecret' JSF component.
	 */
	public CreatePasswordWizardPage() {
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"wizard.password"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#createInputComponentControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createInputComponentControls(Composite composite) {
		// The field is stored so that appendSpecificInputAttributeValues can read it later, which
		// means this method must have run before that one.
		redisplay = JSFWizardUtil.createCheckBox(composite, Messages.CreatePasswordWizardPage_check_redisplay, getAdapter());
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.InputComponentPropertiesWizardPage#appendSpecificInputAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificInputAttributeValues(StringBuffer xml) {
		JSFWizardUtil.appendAttribute(xml, redisplay, "redisplay"); //$NON-NLS-1$
	}

}
