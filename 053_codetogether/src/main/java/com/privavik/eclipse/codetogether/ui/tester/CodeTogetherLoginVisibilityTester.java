/*
 * Property tester for the login entry: it is visible only when the global context enables login
 * and the user is not yet authenticated.
 */
package com.privavik.eclipse.codetogether.ui.tester;

import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.ui.ProjectsAuthenticationService;

import org.eclipse.core.expressions.PropertyTester;

public class CodeTogetherLoginVisibilityTester extends PropertyTester {

	/**
	 * Static so that code outside the expression framework can ask the same question; test ignores
	 * all of its arguments.
	 */
	public static boolean isVisible() {
		if ( !SystemSetupService.forContext( CodeInsightsCore.GLOBAL_CONTEXT ).isLoginEnabled() ) {
			return false;
		}
		return !ProjectsAuthenticationService.getInstance().isAuthenticated();
	}

	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		return isVisible();
	}

}
