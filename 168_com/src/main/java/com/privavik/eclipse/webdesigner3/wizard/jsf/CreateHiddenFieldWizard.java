package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:inputHidden; the palette (JSFElementActions) makes it by its name.
 */
public class CreateHiddenFieldWizard extends AddJsfInputControlWizard {

	public CreateHiddenFieldWizard() {
		super(Messages.JSFElementActions_title_hidden_field_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateHiddenFieldWizardPage();
	}

	protected String getTagName() {
		return "inputHidden"; //$NON-NLS-1$
	}
}
