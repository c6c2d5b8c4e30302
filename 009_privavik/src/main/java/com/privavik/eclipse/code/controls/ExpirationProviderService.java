/*
 * Chooses the first page of the licensing flow and maps access-check results to follow-up pages.
 * getInitialContentProvider tests delegation, then access, then login state, then account
 * conditions, so earlier tests take precedence.
 */
package com.privavik.eclipse.code.controls;

import com.privavik.eclipse.code.ViperCore;
import com.privavik.eclipse.code.controls.login.LoginForLicenseControlProvider;
import com.privavik.eclipse.code.LicenseChecker;

import org.eclipse.core.runtime.IStatus;

public class ExpirationProviderService {
	public static IControlProvider getInitialContentProvider() {
		if (LicenseChecker.shouldDelegateExpiration())
			return new ExpirationControlDelegateProvider();
		if (LicenseChecker.hasAccess(false))
			return new ExpirationControlProvider(null);

		ViperCore core = ViperCore.getDefault();
		// Anonymous users who were never licensed get trial registration; previously licensed
		// anonymous users get a login form.
		if (!core.isLoggedIn()) {
			if (!core.hasBeenLicensedByAnyType())
				return new LoginForTrialControlProvider(
						AbstractAuthenticateControlProvider.LoginMode.REGISTRATION,
						null);
			else
				return new LoginForLicenseControlProvider(
						AbstractAuthenticateControlProvider.LoginMode.LOGIN,
						null);
		} else {
			if (core.isEvalAlreadyUsed())
				return new EvaluationAlreadyUsedContentProvider(null);
			else if (core.isTooManySystems())
				return new TooManySystemsContentProvider();
			else {
				return new BuyContentProvider(null);
			}
		}
	}
	
	/**
	 * Codes 6 and 7 are matched before the OK test. A null return tells the caller to fall back to
	 * its own provider.
	 */
	public static IControlProvider getPhoneHomeResultProvider(IStatus status) {
		// status code 6: too many systems
		if (status != null
				&& status.getCode() == 6)
			return new TooManySystemsContentProvider();
		// status code 7: evaluation already used
		if (status != null
				&& status.getCode() == 7)
			return new EvaluationAlreadyUsedContentProvider(null);
		// The success page is chosen only when the status is OK and the licensed check also
		// passes.
		if (status.isOK() && LicenseChecker.isLicensed(false, false)) {
			return new SuccessfullyLicensedControlProvider();
		}
		return null;
	}
}
