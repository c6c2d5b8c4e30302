package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:dataTable; the palette (JSFElementActions) makes it by its name.
 */
public class CreateDataGridWizard extends AddJsfControlWizard {

	public CreateDataGridWizard() {
		super(Messages.JSFElementActions_title_data_table_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateDataGridWizardPage();
	}

	protected String getTagName() {
		return "dataTable"; //$NON-NLS-1$
	}
}
