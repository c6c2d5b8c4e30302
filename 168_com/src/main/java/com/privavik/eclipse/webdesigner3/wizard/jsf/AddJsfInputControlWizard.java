/*
 * Base for JSF input control wizards: it swaps in an InputComponentAdvancedWizardPage built from
 * getListenerType, which subclasses override and which returns 0 by default.
 */
package com.privavik.eclipse.webdesigner3.wizard.jsf;

import com.privavik.eclipse.j2eedt.core.IWebProject;

public abstract class AddJsfInputControlWizard extends AddJsfControlWizard {

	public AddJsfInputControlWizard(String title, IWebProject project) {
		super(title, project);
	}

	protected ParametersWizardPage createAdvancedPage() {
		return new InputComponentAdvancedWizardPage(getListenerType());
	}

	protected int getListenerType() {
		return 0;
	}

}
