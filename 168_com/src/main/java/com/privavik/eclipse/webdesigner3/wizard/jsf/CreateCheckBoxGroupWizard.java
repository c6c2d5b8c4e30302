package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:selectManyCheckbox; the palette (JSFElementActions) makes it by its name.
 */
public class CreateCheckBoxGroupWizard extends AddJsfInputControlWizard {

	public CreateCheckBoxGroupWizard() {
		super(Messages.JSFElementActions_title_checkbox_group_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateCheckBoxGroupWizardPage();
	}

	protected String getTagName() {
		return "selectManyCheckbox"; //$NON-NLS-1$
	}
}
