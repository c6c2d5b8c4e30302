package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:graphicImage; the palette (JSFElementActions) makes it by its name.
 */
public class CreateImageWizard extends AddJsfControlWizard {

	public CreateImageWizard() {
		super(Messages.JSFElementActions_title_image_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateImageWizardPage();
	}

	protected String getTagName() {
		return "graphicImage"; //$NON-NLS-1$
	}
}
