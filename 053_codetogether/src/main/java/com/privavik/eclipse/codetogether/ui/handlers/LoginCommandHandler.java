/*
 * Command handler that starts sign-in by first disconnecting any connected IDEClientService
 * session and then asking the AuthenticationService for CodeInsightsCore.GLOBAL_CONTEXT to request
 * authentication.
 */
package com.privavik.eclipse.codetogether.ui.handlers;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.tester.CodeTogetherLoginVisibilityTester;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class LoginCommandHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Disconnecting first means authentication is never requested while a session is still
		// connected.
		if (IDEClientService.getInstance().isConnected()) {
			IDEClientService.getInstance().disconnect();
		}
		AuthenticationService.forContext(CodeInsightsCore.GLOBAL_CONTEXT).requestAuth();
		return null;
	}

	/**
	 * The command is enabled exactly when the login visibility tester reports the entry visible.
	 */
	@Override
	public boolean isEnabled() {
		return CodeTogetherLoginVisibilityTester.isVisible();
	}

}
