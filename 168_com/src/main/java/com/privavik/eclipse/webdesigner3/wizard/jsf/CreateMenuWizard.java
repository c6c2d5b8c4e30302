package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:selectOneMenu (h:selectManyMenu with multiple selection); the palette (JSFElementActions) makes it by its name.
 */
public class CreateMenuWizard extends AddJsfInputControlWizard {

	private CreateMenuWizardPage page;

	public CreateMenuWizard() {
		super(Messages.JSFElementActions_title_menu_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		page = new CreateMenuWizardPage();
		return page;
	}

	protected String getTagName() {
		return page.isMultiSelect() ? "selectManyMenu" : "selectOneMenu"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
