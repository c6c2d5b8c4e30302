/*
 * Shows the IP addresses that the core plugin reports as using the subscription key, in a
 * scrollable read-only list inside an information dialog. The message starts with the address
 * count. The first button copies the addresses to the clipboard as one comma-separated line and
 * logs them, and OK closes the dialog.
 */
package com.privavik.eclipse.core.ui.preference;

import com.privavik.eclipse.core.ViperCore;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class LicenseUsageDialog extends MessageDialog {
	private String[] ipAddresses;
	
	public LicenseUsageDialog(Shell shell) {
		super(
			shell,
			ViperCore.getDefault().getResourceString("LicenseUsageDialog_dialog_subscriptionkeyusage_title"),
			null, // accept the default window icon
			ViperCore.getDefault().getLicenseUsersIPAddresses().length + ViperCore.getDefault().getResourceString("LicenseUsageDialog_dialog_subscriptionkeyusage_message"),
			INFORMATION,
			new String[] {ViperCore.getDefault().getResourceString("LicenseUsageDialog_button_copytoclipboard"), IDialogConstants.OK_LABEL},
			1
		);
		
		ipAddresses = ViperCore.getDefault().getLicenseUsersIPAddresses();
	}
	
	protected Control createCustomArea(Composite parent) {
		List list = new List(parent, SWT.BORDER
				| SWT.READ_ONLY 
				| SWT.V_SCROLL);

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// The fixed height keeps a long address list scrolling inside the list rather than
		// enlarging the dialog.
		data.heightHint = 200;
		list.setLayoutData(data);
		
		list.setItems(ipAddresses);
		
		return parent;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// button 0 is the "copy to clipboard" button
		if (buttonId == 0) {
			copyToClipboard();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	private void copyToClipboard() {
		Clipboard clipboard = null;
		try {
			StringBuffer buffer = new StringBuffer(1024);
			for(int i = 0; i < ipAddresses.length; i++) {
				buffer.append(ipAddresses[i]);
				// The separator goes only between entries, so ["a","b"] becomes "a, b" and an
				// empty array gives an empty string.
				if (i < ipAddresses.length - 1) {
					buffer.append(", ");
				}
			}

			clipboard = new Clipboard(getShell().getDisplay());
			clipboard.setContents(new Object[]{buffer.toString()}, new Transfer[]{TextTransfer.getInstance()});
			
			ViperCore.getDefault().log(ipAddresses.length + " instance(s) of MyEclipse are running with this subscription key on the following IP address(es): " + buffer.toString(), Status.INFO);
		} finally {
			// The clipboard holds native resources, so it is disposed even if copying or logging
			// throws.
			if (clipboard != null) {
				clipboard.dispose();
			}
		}
	}
}
