package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:selectBooleanCheckbox; the palette (JSFElementActions) makes it by its name.
 */
public class CreateCheckboxWizard extends AddJsfInputControlWizard {

	public CreateCheckboxWizard() {
		super(Messages.JSFElementActions_title_checkbox_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateCheckboxWizardPage();
	}

	protected String getTagName() {
		return "selectBooleanCheckbox"; //$NON-NLS-1$
	}
}
