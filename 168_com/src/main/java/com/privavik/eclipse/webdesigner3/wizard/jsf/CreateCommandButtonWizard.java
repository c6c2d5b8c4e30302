package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:commandButton; the palette (JSFElementActions) makes it by its name.
 */
public class CreateCommandButtonWizard extends AddJsfInputControlWizard {

	public CreateCommandButtonWizard() {
		super(Messages.JSFElementActions_title_button_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateCommandButtonWizardPage();
	}

	protected String getTagName() {
		return "commandButton"; //$NON-NLS-1$
	}

	protected int getListenerType() {
		return InputComponentAdvancedWizardPage.ACTION_LISTENER;
	}
}
