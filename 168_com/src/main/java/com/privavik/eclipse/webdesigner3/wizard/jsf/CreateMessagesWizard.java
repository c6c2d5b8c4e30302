package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:messages; the palette (JSFElementActions) makes it by its name.
 */
public class CreateMessagesWizard extends AddJsfControlWizard {

	public CreateMessagesWizard() {
		super(Messages.JSFElementActions_title_messages_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateMessagesWizardPage();
	}

	protected String getTagName() {
		return "messages"; //$NON-NLS-1$
	}
}
