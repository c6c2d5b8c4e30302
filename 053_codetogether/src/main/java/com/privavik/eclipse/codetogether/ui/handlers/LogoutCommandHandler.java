/*
 * Command handler that signs out by first disconnecting any connected IDEClientService session and
 * then logging out of the AuthenticationService for CodeInsightsCore.GLOBAL_CONTEXT.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.tester.CodeTogetherLogoutVisibilityTester;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LogoutCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The session is closed before logout, so no connection stays open after the sign-out.
		if (IDEClientService.getInstance().isConnected()) {
			IDEClientService.getInstance().disconnect();
		}
		AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).logout();
		return null;
	}

	/**
	 * Enablement follows the logout visibility tester, so the command is usable only when that
	 * tester reports it visible.
	 */
	@Override
	public boolean isEnabled() {
		return CodeTogetherLogoutVisibilityTester.isVisible();
	}
}
