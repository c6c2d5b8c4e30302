/*
 * Opens the authorization input dialog and captures the outcome: whether the user picked "later",
 * and the token SlackUtil holds afterwards. Callers read both through the getters once run has
 * returned.
 */
package com.privavik.eclipse.code.slack.popup.actions;

import com.privavik.eclipse.code.slack.SlackUtil;
import com.privavik.eclipse.code.slack.ui.InputDialog;
import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AuthorizationRunnable implements Runnable {

	private String botToken;
	private boolean later;
	private Shell shell;
    private boolean showAuthSuccess = true;

	public AuthorizationRunnable( ) {
		this.shell = PlatformUIUtil.getActiveShell();
	}
	@Override
	public void run() {
		Display display = PlatformUIUtil.getStandardDisplay();
		// With no usable display, run returns at once, leaving the token null and later false.
		if(display == null || display.isDisposed())
			return;
		
		InputDialog authDialog = new InputDialog(PlatformUIUtil.getActiveShell());
		authDialog.open();
		
		later = authDialog.laterSelected();
		
		botToken = SlackUtil.getToken();
		
	}

	public boolean laterSelected() {
		return later;
	}

	public String getBotToken() {
		return botToken;
	}
}
