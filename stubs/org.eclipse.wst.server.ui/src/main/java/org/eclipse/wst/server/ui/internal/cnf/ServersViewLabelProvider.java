// Stand-in for WTP's server UI (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.ui.internal.cnf;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wst.server.core.IServer;
import org.eclipse.wst.server.ui.internal.provisional.UIDecoratorManager;

/** A server in the Servers view: its name and state, with the state's picture. */
public class ServersViewLabelProvider extends LabelProvider {
	private static final String[] STATES = { "Unknown", "Starting", "Started", "Stopping", "Stopped" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	@Override
	public String getText(Object element) {
		if (!(element instanceof IServer))
			return null;
		IServer server = (IServer) element;
		int state = server.getServerState();
		return server.getName() + "  [" + (state >= 0 && state < STATES.length ? STATES[state] : STATES[0]) + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof IServer))
			return null;
		IServer server = (IServer) element;
		return UIDecoratorManager.getCNFUIDecorator().getStateImage(server.getServerState(), server.getMode(), 0);
	}
}
