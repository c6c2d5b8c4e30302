/*
 * Opens a single-button notification popup whose icon is chosen from a type constant. Callers hand
 * it to Display.syncExec or asyncExec because it creates SWT widgets, which must happen on the UI
 * thread.
 */
package com.privavik.eclipse.webclipse.slack.popup.actions;

import com.privavik.eclipse.webclipse.slack.Activator;
import com.privavik.eclipse.webclipse.slack.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class MessagePopupRunnable implements Runnable {

	private String message;
	private Image icon;
	private String title;
	private Shell shell;
  

	public final static String GENERAL_ERROR_TYPE = "generalerror";
	public final static String CONNECTION_ERROR_TYPE = "conneton.error";
	public final static String WARNING_TYPE = "warning";

	public MessagePopupRunnable(Shell shell, String title, String message,	String type) {
		this.message = message;
		this.title = title;

		// Each type maps to one bundled 32-pixel icon; a null or unknown type leaves icon null.
		if ((GENERAL_ERROR_TYPE).equals(type)) {
			icon = Activator.getDefault().getImage("icons/error-icon-32.png");

		} else if ((WARNING_TYPE).equals(type)) {
			icon = Activator.getDefault().getImage("icons/warning-icon-32.png");

		} else if (CONNECTION_ERROR_TYPE.equals(type)) {
			icon = Activator.getDefault().getImage("icons/network-error-icon-32.png");
		}
		this.shell = shell; 
		
	}

	@Override
	public void run() {
		// The popup gets exactly one button, labelled OK.
		String[] labels = new String[] {"OK"};
		new TransNotificationPopup(new DeliveryBrandingProvider(), shell, title, message, icon,
				labels).open();
	}

}
