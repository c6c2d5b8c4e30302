/*
 * Handles a command that shows the CodeTogether view and starts connecting. The command is enabled
 * only when no session is active and the client is not connected. For on-premises setups it also
 * requires authentication.
 */
package com.privavik.eclipse.codetogether.ui.actions;

import com.codetogether.hq.auth.AuthenticationService;
import com.codetogether.hq.eclipse.CodeInsightsCore;
import com.codetogether.hq.system.SystemSetupService;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.ui.views.MainView;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class StartSessionAction extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The work is posted to the UI thread and execute returns null at once.
		Display.getDefault().asyncExec(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			// Without an active window and page there is nowhere to show the view, so nothing
			// happens.
			if (window == null || window.getActivePage() == null) {
				return;
			}
			MainView.getCodeTogetherView(window.getActivePage(), true, true);
			IDEClientService.getInstance().connect();
		});
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		// Both conditions must hold: no active sessions and no existing connection. Otherwise the
		// command is disabled.
		if( ClIDEClientService.getAllActiveSessions().isEmpty() && !IDEClientService.getInstance().isConnected() ) {
			SystemSetupService setup = SystemSetupService.forContext( CodeInsightsCore.GLOBAL_CONTEXT );
			// Only on-premises setups require authentication; any other setup is enabled here.
			if( setup.isOnPremises() ) {
				AuthenticationService auth = AuthenticationService.forContext( CodeInsightsCore.GLOBAL_CONTEXT );
				return auth.isAuthenticated();
			}
			return true;
		}
		return false;
	}

}
