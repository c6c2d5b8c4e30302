/*
 * Shows a notification popup with a title, a message and an icon picked from a type constant.
 * Callers in this package hand instances to Display.asyncExec or syncExec, so the popup is built
 * on the UI thread.
 */
package com.privavik.eclipse.code.slack.popup.actions;

import com.privavik.eclipse.code.slack.Activator;
import com.privavik.eclipse.code.slack.ui.DeliveryBrandingProvider;
import com.privavik.pulse.client.trans.ui.TransNotificationPopup;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;

public class MessagePopupRunnable implements Runnable {
	
	private String message;

	private Image icon;

	private String title;

	private Shell shell;
	
	public static final String GENERAL_ERROR_TYPE = "generalerror";
	
	public static final String CONNECTION_ERROR_TYPE = "conneton.error";

	public static final String WARNING_TYPE = "warning";
	
	public MessagePopupRunnable(Shell shell, String title, String message, String type) {
		this.message = message;
		this.title = title;

		// Types are compared as exact strings. A null or unrecognized type leaves icon null, and
		// null is then passed to the popup as its icon.
		if ( GENERAL_ERROR_TYPE.equals(type) )
			icon = Activator.getDefault().getImage("icons/error-icon-32.png"); //$NON-NLS-1$
		else if ( WARNING_TYPE.equals(type) )
			icon = Activator.getDefault().getImage("icons/warning-icon-32.png"); //$NON-NLS-1$
		else if ( CONNECTION_ERROR_TYPE.equals(type) )
			icon = Activator.getDefault().getImage("icons/network-error-icon-32.png"); //$NON-NLS-1$
		
		this.shell = shell;
	}

	/**
	 * Must run on the display thread because it creates and opens SWT widgets.
	 */
	public void run() {
		String[] labels = new String[] {"OK"}; //$NON-NLS-1$
		TransNotificationPopup popup = new TransNotificationPopup(new DeliveryBrandingProvider(), 
				shell, title, message, icon, labels);
		popup.open();
	}

}
