package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:selectOneListbox (h:selectManyListbox with multiple selection); the palette (JSFElementActions) makes it by its name.
 */
public class CreateListboxWizard extends AddJsfInputControlWizard {

	private CreateListboxWizardPage page;

	public CreateListboxWizard() {
		super(Messages.JSFElementActions_title_listbox_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		page = new CreateListboxWizardPage();
		return page;
	}

	protected String getTagName() {
		return page.isMultiSelect() ? "selectManyListbox" : "selectOneListbox"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
