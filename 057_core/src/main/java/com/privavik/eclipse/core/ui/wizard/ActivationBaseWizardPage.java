/*
 * Base for activation wizard pages, giving them typed access to the owning ActivationWizard and
 * its main page.
 */
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jface.wizard.WizardPage;

abstract public class ActivationBaseWizardPage extends WizardPage {

    protected ActivationBaseWizardPage(String pageName) {
		super(pageName);
	}
    
    public ActivationWizard getActivationWizard() {
        // Throws ClassCastException if the page belongs to any other wizard.
        return (ActivationWizard) getWizard();
    }
    
    public MainActivationWizardPage getMainPage() {
        return getActivationWizard().getMainPage();
    }
	
}
