// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PlatformUI;
import org.eclipse.wst.server.ui.ServerUIUtil;

/** Opens the new server wizard of the server UI. */
public class NewServerWizardAction extends Action {
	@Override
	public void run() {
		ServerUIUtil.showNewServerWizard(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null, null, null);
	}
}
