package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:outputText; the palette (JSFElementActions) makes it by its name.
 */
public class CreateOutputTextWizard extends AddJsfControlWizard {

	public CreateOutputTextWizard() {
		super(Messages.JSFElementActions_title_outputtext_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateOutputTextWizardPage();
	}

	protected String getTagName() {
		return "outputText"; //$NON-NLS-1$
	}
}
