/*
 * Opens the running application in Chrome, in run or debug mode, for one selected started server.
 * The launch is handed to a delegate contributed through the server.ui.browser.action.delegate
 * extension point and loaded once in the constructor. Without a delegate the action still enables
 * but does nothing when run. Each selection change also relabels the action by mode.
 */
package com.privavik.eclipse.code.server.ui.server.internal.action;

import com.privavik.eclipse.code.common.core.node.project.INodejsProject;
import com.privavik.eclipse.code.common.core.node.server.INodejsProjectServer;
import com.privavik.eclipse.code.common.core.node.server.ServerState;
import com.privavik.eclipse.code.server.ui.CodeServerUI;
import com.privavik.eclipse.code.server.ui.IActionDelegate;
import com.privavik.eclipse.code.ui.CodeUI;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;

public class OpenBrowserAction extends AbstractServerAction{

	private String mode; 
	private IActionDelegate action;
	public OpenBrowserAction(Shell shell, ISelectionProvider selectionProvider, String mode) {
		super(shell, selectionProvider, "start");
		// Only elements whose type attribute is ANGULAR are instantiated. If several match, the
		// last one loaded wins; one that fails to load is logged and skipped.
		IConfigurationElement[] ces = Platform.getExtensionRegistry()
							.getConfigurationElementsFor("server.ui.browser.action.delegate");
		if (ces != null) {
			for (IConfigurationElement ce : ces) {
				try {
					if ("ANGULAR".equals(ce.getAttribute("type"))) {
						action = (IActionDelegate) ce.createExecutableExtension("class");
					}
				} catch (Exception e) {
					CodeUI.getDefault().log(e);
				}
			}
		}
		// Debug mode gets the debug icon, and any other mode gets the run icon.
		setImageDescriptor(CodeServerUI.getDefault().getImageDescriptor((mode.equals(ILaunchManager.DEBUG_MODE)) ? 
																		"icons/chrome-debug.png" : 
																			"icons/chrome-run.png"));
		this.mode = mode;
	}
	
	@Override
	public boolean accept(INodejsProjectServer server) {
		// A server in any state other than STARTED disables the action.
		if (server.getServerState() == ServerState.STARTED)
			return true;
		return false;
	}

	public boolean perform(final INodejsProjectServer server){
		if (action != null)
			action.launchChromeDebug(server, mode);
		// True keeps the run loop going, although only one item can be selected.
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
		// The label changes only when a server is in the selection; otherwise it keeps the
		// constructor's text.
		updateText(sel);
	}

	private void updateText(IStructuredSelection sel) {
		for (Object item : sel.toArray()) {
			if (item instanceof INodejsProjectServer) {
				if (mode == ILaunchManager.RUN_MODE)
					setText("Run application in Chrome");
				else 
					setText("Debug application in Chrome");
			}
		}
	}
}
