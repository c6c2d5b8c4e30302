/*
 * Abstract wizard whose LicenseEnforcementWizardDialog reports page changes through
 * currentPageUpdated; setCancelEnabled casts the container, so the wizard must run in that dialog.
 */
package com.privavik.eclipse.core.ui.wizard;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public abstract class LicenseEnforcementWizard extends Wizard {

	public void currentPageUpdated(IWizardPage page) {
	}
	
	public void setCancelEnabled(boolean isEnabled) {
		LicenseEnforcementWizardDialog dialog = (LicenseEnforcementWizardDialog) getContainer();
		dialog.setCancelEnabled( isEnabled );
	}

}
