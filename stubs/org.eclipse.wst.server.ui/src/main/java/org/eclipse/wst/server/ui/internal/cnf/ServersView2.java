// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.cnf;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.wst.server.ui.internal.actions.NewServerWizardAction;

/** The Servers view (org.eclipse.wst.server.ui.ServersView): the workspace's servers, with New Server on its toolbar. */
public class ServersView2 extends CommonNavigator {

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		NewServerWizardAction newServer = new NewServerWizardAction();
		newServer.setText("New Server..."); //$NON-NLS-1$
		newServer.setToolTipText("Define a new server"); //$NON-NLS-1$
		newServer.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
		getViewSite().getActionBars().getToolBarManager().add(newServer);
		getViewSite().getActionBars().updateActionBars();
	}
}
