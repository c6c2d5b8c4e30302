/*
 * Link action for signed-out users who have never held a license; its next page is the trial login
 * provider in REGISTRATION mode.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.AbstractAuthenticateControlProvider;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;
import com.privavik.eclipse.code.controls.LoginForTrialControlProvider;

public class UnlockTrialAction extends AbstractControlContainerAction {

	public UnlockTrialAction(IControlContainer outsideContainer) {
		super(outsideContainer, "<a>Register</a> or login to unlock an additional 21 days", LinkIcon.Login);
	}

	@Override
	public boolean isEnabled() {
		ViperCore viperCore = ViperCore.getDefault();
		// Enabled only when the user is not logged in and has no earlier license. Logging in or
		// any past license disables it.
		if (viperCore.isLoggedIn())
			return false;
		if (viperCore.hasBeenLicensedByAnyType()) {
			return false;
		}
		return true;
	}

	@Override
	protected IControlProvider getNextPageProvider() {
		return new LoginForTrialControlProvider(AbstractAuthenticateControlProvider.LoginMode.REGISTRATION, null);
	}
}
