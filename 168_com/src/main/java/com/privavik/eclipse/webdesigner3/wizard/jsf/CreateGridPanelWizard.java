package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:panelGrid; the palette (JSFElementActions) makes it by its name.
 */
public class CreateGridPanelWizard extends AddJsfControlWizard {

	public CreateGridPanelWizard() {
		super(Messages.JSFElementActions_title_grid_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateGridPanelWizardPage();
	}

	protected String getTagName() {
		return "panelGrid"; //$NON-NLS-1$
	}
}
