/*
 * Action delegate whose run hands off entirely to LicenseChecker.updateLicense and ignores the
 * action argument; it holds no state, and the constructor only calls the superclass.
 */
package com.privavik.eclipse.code.ui.action;

import com.privavik.eclipse.code.LicenseChecker;
import com.privavik.eclipse.core.ui.action.AbstractActionDelegate;

import org.eclipse.jface.action.IAction;

public class UpdateLicenseActionDelegate extends AbstractActionDelegate {

    public UpdateLicenseActionDelegate() {
        super();
    }

    @Override
    public void run(IAction action) {
        LicenseChecker.updateLicense();
    }
}
