package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:commandLink; the palette (JSFElementActions) makes it by its name.
 */
public class CreateCommandLinkWizard extends AddJsfInputControlWizard {

	public CreateCommandLinkWizard() {
		super(Messages.JSFElementActions_title_link_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateCommandLinkWizardPage();
	}

	protected String getTagName() {
		return "commandLink"; //$NON-NLS-1$
	}

	protected int getListenerType() {
		return InputComponentAdvancedWizardPage.ACTION_LISTENER;
	}
}
