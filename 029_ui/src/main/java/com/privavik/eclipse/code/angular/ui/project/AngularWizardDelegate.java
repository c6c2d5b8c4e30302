/*
 * Supplies the Angular new-project wizard as the advanced wizard, building a fresh
 * NewAngularProjectWizard on each call.
 */
package com.privavik.eclipse.code.angular.ui.project;

import com.privavik.eclipse.code.ui.IWizardDelegate;

import org.eclipse.ui.INewWizard;

public class AngularWizardDelegate implements IWizardDelegate {
    @Override
    public INewWizard getAdvancedWizard() {
        return new NewAngularProjectWizard();
    }
}
