package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:panelGroup; the palette (JSFElementActions) makes it by its name.
 */
public class CreatePanelWizard extends AddJsfControlWizard {

	public CreatePanelWizard() {
		super(Messages.JSFElementActions_title_panel_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreatePanelWizardPage();
	}

	protected String getTagName() {
		return "panelGroup"; //$NON-NLS-1$
	}
}
