/*
 * Menu action that opens the license wizard in a LicenseEnforcementWizardDialog and checks the
 * license again once the dialog closes.
 */
package com.privavik.eclipse.core.ui.action;

import com.privavik.eclipse.core.ViperCore;
import com.privavik.eclipse.core.ui.wizard.LicenseEnforcementWizardDialog;
import com.privavik.eclipse.core.ui.wizard.UpdateLicenseWizard;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

public class SoftwareActivationAction extends Action {
    public SoftwareActivationAction() {
        super("Software Activation...", AS_PUSH_BUTTON);
        this.setEnabled(true);
        setToolTipText("Enter license code and activation MobiOne");
    }

    public void run() {
    	// The active shell is read when run is called, before the work is posted, and the posted
    	// task uses this captured shell as the dialog parent.
    	final Shell shell = PlatformUIUtil.getActiveShell();
        
    	PlatformUIUtil.postOnDisplayQueue(new Runnable() {

			@Override
			public void run() {
				UpdateLicenseWizard wizard = new UpdateLicenseWizard();
		        LicenseEnforcementWizardDialog pageDialog = new LicenseEnforcementWizardDialog(
		                shell, wizard);
		        pageDialog.open();
		        // After the dialog returns, the license is checked with both flags false. Only
		        // when that check fails is it run again with the first flag true, and the second
		        // result is not used.
		        if (!ViperCore.getDefault().isLicenseValid(false, false)) {
		            ViperCore.getDefault().isLicenseValid( true, false);
		        }
			}
    	});
    }
}
