/*
 * Opens the application of a running server in Chrome, in run or debug mode as chosen at
 * construction. The mode picks the icon and is passed to the servers manager when the action runs.
 * The action is enabled only for exactly one selected server in state STARTED. On each selection
 * change the base enablement check runs first, then the label is set to the run or debug text.
 */
package com.privavik.eclipse.modernweb.common.ui.server.internal.action;

import com.privavik.eclipse.modernweb.common.core.project.INodejsProject;
import com.privavik.eclipse.modernweb.common.core.server.INodejsProjectServer;
import com.privavik.eclipse.modernweb.common.core.server.NodejsProjectServersManager;
import com.privavik.eclipse.modernweb.common.core.server.ServerState;
import com.privavik.eclipse.modernweb.common.ui.ModernWebUIPlugin;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class OpenBrowserAction extends AbstractServerAction {

	private String mode;

	public OpenBrowserAction(Shell shell, ISelectionProvider selectionProvider, String mode) {
		super(shell, selectionProvider, "start");
		// Any mode other than "debug" gets the run icon, and a null mode throws here.
		setImageDescriptor(ModernWebUIPlugin.getDefault().getImageDescriptor(mode.equals("debug") ? "icons/chrome-debug.png" : "icons/chrome-run.png"));
		this.mode = mode;
	}

	/**
	 * Only a STARTED server qualifies; projects fall back to the base accept, which refuses them.
	 */
	public boolean accept(INodejsProjectServer server) {
		if (server.getServerState() == ServerState.STARTED)
			return true;
		else
			return false;
	}

	@Override
	public boolean perform(INodejsProjectServer server) {
		NodejsProjectServersManager.openBrowser(server, mode);
		return true;
	}

	@Override
	public boolean perform(INodejsProject serverCandidate) {
		return false;
	}

	@Override
	protected boolean requireSingleSelection() {
		return true;
	}

	@Override
	public void selectionChanged(IStructuredSelection sel) {
		super.selectionChanged(sel);
		updateText(sel);
	}

	/**
	 * The text changes only when the selection holds a server, so an empty or project-only
	 * selection keeps the previous label, which is initially "start".
	 */
	private void updateText(IStructuredSelection sel) {
		for (Object c : sel.toArray()) {
			if (c instanceof INodejsProjectServer) {
				if (mode == "run") {
					setText("Run application in Chrome");
				} else {
					setText("Debug application in Chrome");
				}
			}
		}
	}

}
