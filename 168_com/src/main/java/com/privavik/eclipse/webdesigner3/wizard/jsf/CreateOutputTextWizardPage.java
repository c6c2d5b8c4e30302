/*
 * Wizard page for a JSF outputText tag whose only component-specific input is an escape check box;
 * createComponentSpecificControls creates it and appendSpecificAttributeValues writes it out as
 * the escape attribute.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

import org.eclipse.jdt.internal.ui.wizards.dialogfields.SelectionButtonDialogField;
import org.eclipse.swt.widgets.Composite;

public class CreateOutputTextWizardPage extends ComponentPropertiesWizardPage {

	private static final String PAGE_DESCRIPTION = Messages.CreateOutputTextWizardPage_description;
	private final static String PAGE_NAME = "CreateJSFOutputText"; //$NON-NLS-1$
	private static final String PAGE_TITLE = Messages.CreateOutputTextWizardPage_title;

	private SelectionButtonDialogField escape;

	/**
	 * Creates wizard page for the 'outputText' JSF component.
	 */
	public CreateOutputTextWizardPage() {
		// The sibling pages pass a "wizard." string as the fourth base-constructor argument, but
		// this page passes "no_image".
		super(
			PAGE_NAME,
			PAGE_TITLE,
			PAGE_DESCRIPTION,
			"no_image"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#appendSpecificAttributeValues(java.lang.StringBuffer)
	 */
	protected void appendSpecificAttributeValues(StringBuffer xml) {
		// escape is assigned only in createComponentSpecificControls, so that method must have run
		// before this one.
		JSFWizardUtil.appendAttribute(xml, escape, "escape"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.privavik.eclipse.webdesigner3.wizard.jsf.ComponentPropertiesWizardPage#createComponentSpecificControls(org.eclipse.swt.widgets.Composite)
	 */
	protected void createComponentSpecificControls(Composite composite) {
		escape = JSFWizardUtil.createCheckBox(composite, Messages.CreateOutputTextWizardPage_check_escape, getAdapter());
	}

}
