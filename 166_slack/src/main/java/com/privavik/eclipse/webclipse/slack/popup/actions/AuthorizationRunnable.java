/*
 * Shows the authorization input dialog, then exposes whether the user chose to postpone and the
 * token now held by SlackUtil; callers read both after run returns.
 */
package com.privavik.eclipse.webclipse.slack.popup.actions;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.webclipse.slack.SlackUtil;
import com.privavik.eclipse.webclipse.slack.ui.InputDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class AuthorizationRunnable implements Runnable {

	private String botToken;
	private boolean later;
	private Shell shell;

	private boolean showAuthSuccess = true;

	public AuthorizationRunnable() {
		shell = PlatformUIUtil.getActiveShell();
	}

	@Override
	public void run() {
		Display display = PlatformUIUtil.getStandardDisplay();

		// With no usable display nothing is shown, so later stays false and botToken stays null.
		if (display != null && !display.isDisposed()) {
			InputDialog authDialog = new InputDialog(PlatformUIUtil.getActiveShell());

			authDialog.open();

			later = authDialog.laterSelected();
			// The token is read back from SlackUtil rather than from the dialog.
			botToken = SlackUtil.getToken();
		}

	}
	

	public boolean laterSelected() {
		return later;
	}
	
	public String getBotToken(){
		return botToken;
	}

}
