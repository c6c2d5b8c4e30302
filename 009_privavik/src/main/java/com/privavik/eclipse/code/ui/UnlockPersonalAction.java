/*
 * Link action enabled only for a signed-out user who has held a license of any type. It gives the
 * base class a login page in LOGIN mode as the next page to show.
 */
package com.privavik.eclipse.code.ui;

import com.privavik.eclipse.code.LinkIcon;
import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.AbstractAuthenticateControlProvider;
import com.privavik.eclipse.code.controls.IControlContainer;
import com.privavik.eclipse.code.controls.IControlProvider;
import com.privavik.eclipse.code.controls.login.LoginForLicenseControlProvider;

public class UnlockPersonalAction extends AbstractControlContainerAction {

	public UnlockPersonalAction(IControlContainer container) {
		super(container, "<a>Login</a> to unlock a Personal License purchase", LinkIcon.Login);
	}

	@Override
	public boolean isEnabled() {
		// Logged-in users never get this link, whatever their license history.
		if (ViperCore.getDefault().isLoggedIn())
			return false;
		// This is the opposite of UnlockTrialAction's check, so for a signed-out user exactly one
		// of the two actions is enabled.
		if (ViperCore.getDefault().hasBeenLicensedByAnyType()) {
			return true;
		}
		return false;
	}

	@Override
	protected IControlProvider getNextPageProvider() {
		return new LoginForLicenseControlProvider(AbstractAuthenticateControlProvider.LoginMode.LOGIN, null);
	}
}
