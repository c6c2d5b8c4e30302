package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:outputLabel; the palette (JSFElementActions) makes it by its name.
 */
public class CreateLabelWizard extends AddJsfControlWizard {

	public CreateLabelWizard() {
		super(Messages.JSFElementActions_title_label_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateLabelWizardPage();
	}

	protected String getTagName() {
		return "outputLabel"; //$NON-NLS-1$
	}
}
