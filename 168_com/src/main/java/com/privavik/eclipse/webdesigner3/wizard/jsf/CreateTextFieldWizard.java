package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:inputText; the palette (JSFElementActions) makes it by its name.
 */
public class CreateTextFieldWizard extends AddJsfInputControlWizard {

	public CreateTextFieldWizard() {
		super(Messages.JSFElementActions_title_text_field_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateTextFieldWizardPage();
	}

	protected String getTagName() {
		return "inputText"; //$NON-NLS-1$
	}
}
