/*
 * Link action, enabled only while logged in, that signs the user out and replaces the container's
 * content with the expiration page, passing it an info status.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.ExpirationControlProvider;
import com.privavik.eclipse.code.controls.IControlContainer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class SignOutAction extends ContentAction {
	
	private IControlContainer container;

	public SignOutAction(IControlContainer container) {
		// The user name is read once, at construction, so the link text keeps that name.
		super("<a>Sign Out</a> of the active login "+ViperCore.getDefault().getCurrentUserName(), LinkIcon.SignOut);
		this.container = container;
	}

	@Override
	public void execute() {
		// The status text reads the current user name before signout is called.
		Status status = new Status(IStatus.INFO, "com.privavik.eclipse.code", "Logged out of "+ViperCore.getDefault().getCurrentUserName());
		ViperCore.getDefault().signout();
		container.showContent(new ExpirationControlProvider(status));
	}

	@Override
	public boolean isEnabled() {
		return ViperCore.getDefault().isLoggedIn();
	}

}
