/*
 * Shows a warning-style license dialog with three buttons whose positions match the BUY, ADD_CODE
 * and CLOSE indexes, and acts on the pressed button itself instead of only returning. Buy opens
 * the purchase link and leaves the dialog up. Adding a code queues the license wizard plus a
 * license recheck, then closes the dialog. Close asks the product to shut down and then closes.
 * The shell cannot be dismissed any other way, so one of these buttons ends it.
 */
package com.privavik.eclipse.core;

import com.privavik.eclipse.core.ui.wizard.LicenseEnforcementWizardDialog;
import com.privavik.eclipse.core.ui.wizard.UpdateLicenseWizard;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class MobiOneLicenseWarningDialog extends MessageDialog {

	public static final int BUY_BTN_IDX = 0;
	public static final int ADD_CODE_BTN_IDX = 1;
	public static final int CLOSE_BTN_IDX = 2;
	
	private String pendingMessage;
	
	/**
	 * Resolved once when the class loads; the order must match the *_BTN_IDX constants because
	 * MessageDialog reports a label's position as the button id.
	 */
	static String[] buttonLabels = {
		ViperCore.getDefault().getResourceString("MobiOne_LicenseValidator_text_purchasesubscription"),
		ViperCore.getDefault().getResourceString("MobiOne_LicenseValidator_text_entersubscription"),
		ViperCore.getDefault().getResourceString("MobiOne_LicenseValidator_text_closedialogaction")
	};
	
	public MobiOneLicenseWarningDialog(Shell parentShell, String dialogTitle, String message) {
		super(parentShell, dialogTitle, null, message,
				MessageDialog.WARNING, buttonLabels, CLOSE_BTN_IDX);
		// XOR flips the CLOSE bit, removing the title-bar close box when the inherited style has
		// it set.
		setShellStyle(getShellStyle() ^ SWT.CLOSE);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		// Recorded before acting so the return code of open() still names the pressed button after
		// close() ends the dialog.
		setReturnCode(buttonId);
		switch (buttonId) {
			case BUY_BTN_IDX: {
				// Open buy now page
				final String buyURL = ViperCore.getDefault().getResourceString("mobione.web.link.purchase");
				// When the link cannot be opened, a dialog showing the URL is offered instead; in
				// both cases this dialog stays open because no close() follows.
				if (!PlatformUIUtil.openLink(buyURL)) {
					// Opening the link failed; show a warning dialog with active link 
					new URLMessageDialog(getParentShell(), 
							ViperCore.getDefault().getResourceString("LicenseValidator_dialog_buynowlink_title"),
							ViperCore.getDefault().getResourceString("LicenseValidator_dialog_subscriptionlink_message"),
							MessageDialog.WARNING, buyURL).open();
				}
				break;
			}
			case ADD_CODE_BTN_IDX: {
				// Display License Enforcement Wizard
				PlatformUIUtil.postOnDisplayQueue(new Runnable() {
					@Override
					public void run() {
						UpdateLicenseWizard wizard = new UpdateLicenseWizard();
						new LicenseEnforcementWizardDialog(getParentShell(), wizard).open();
						// Verify new license
						ViperCore.getDefault().isLicenseValid(true, false);
					}
				});
				close();
				break;
			}
			case CLOSE_BTN_IDX:
				// Close product
				ViperCore.getDefault().shutdownProductIfNeeded(true, getParentShell(), "Free trial period has ended");
				close();
				break;
		}
	}
	
	@Override
	protected boolean canHandleShellCloseEvent() {
		return false; // closing through the shell is not allowed
	}

	protected String getLocalizedString(String key) {
		return ViperCore.getDefault().getResourceString(key);
	}
}
