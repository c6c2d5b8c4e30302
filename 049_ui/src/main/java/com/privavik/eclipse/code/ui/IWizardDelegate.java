/*
 * Declares one method that implementers use to supply an Eclipse new-resource wizard.
 */
package com.privavik.eclipse.code.ui;

import org.eclipse.ui.INewWizard;

public interface IWizardDelegate {
    
    INewWizard getAdvancedWizard();

}
