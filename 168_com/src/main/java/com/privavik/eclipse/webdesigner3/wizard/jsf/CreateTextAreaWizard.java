package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:inputTextarea; the palette (JSFElementActions) makes it by its name.
 */
public class CreateTextAreaWizard extends AddJsfInputControlWizard {

	public CreateTextAreaWizard() {
		super(Messages.JSFElementActions_title_text_area_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateTextAreaWizardPage();
	}

	protected String getTagName() {
		return "inputTextarea"; //$NON-NLS-1$
	}
}
