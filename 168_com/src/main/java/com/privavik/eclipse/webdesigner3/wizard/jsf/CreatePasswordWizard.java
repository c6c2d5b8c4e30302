package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:inputSecret; the palette (JSFElementActions) makes it by its name.
 */
public class CreatePasswordWizard extends AddJsfInputControlWizard {

	public CreatePasswordWizard() {
		super(Messages.JSFElementActions_title_password_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreatePasswordWizardPage();
	}

	protected String getTagName() {
		return "inputSecret"; //$NON-NLS-1$
	}
}
