package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.core.util.EditorUtil;
import com.privavik.eclipse.webdesigner3.Messages;

/**
 * The JSF palette's wizard for h:outputLink; the palette (JSFElementActions) makes it by its name.
 */
public class CreateLinkWizard extends AddJsfControlWizard {

	public CreateLinkWizard() {
		super(Messages.JSFElementActions_title_hyperlink_action, JSFWizardUtil.getTopEditorProject());
	}

	protected ComponentPropertiesWizardPage createControlPage() {
		return new CreateLinkWizardPage(EditorUtil.getActiveEditor().getEditorInput());
	}

	protected String getTagName() {
		return "outputLink"; //$NON-NLS-1$
	}
}
