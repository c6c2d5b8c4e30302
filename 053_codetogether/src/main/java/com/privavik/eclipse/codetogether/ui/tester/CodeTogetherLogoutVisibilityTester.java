/*
 * Property tester for the logout entry: it is visible whenever the user is authenticated, and
 * otherwise only when the global context enables login.
 */
package com.privavik.eclipse.codetogether.ui.tester;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;

import org.eclipse.core.expressions.PropertyTester;

public class CodeTogetherLogoutVisibilityTester extends PropertyTester {

	/**
	 * The authentication check comes first, so an authenticated user sees the entry even when
	 * login is disabled.
	 */
	public static boolean isVisible() {
		if ( ProjectsAuthenticationService.getInstance().isAuthenticated() ) {
			return true;
		}
		return SystemSetupService.forContext( CodeInsightsCore.GLOBAL_CONTEXT ).isLoginEnabled();
	}

	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		return isVisible();
	}

}
