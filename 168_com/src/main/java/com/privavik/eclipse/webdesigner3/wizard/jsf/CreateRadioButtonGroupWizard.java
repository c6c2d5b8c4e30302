package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:selectOneRadio; the palette (JSFElementActions) makes it by its name.
 */
public class CreateRadioButtonGroupWizard extends AddJsfInputControlWizard {

	public CreateRadioButtonGroupWizard() {
		super(Messages.JSFElementActions_title_radio_group_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateRadioButtonGroupWizardPage();
	}

	protected String getTagName() {
		return "selectOneRadio"; //$NON-NLS-1$
	}
}
