/*
 * Wires the open-source and copy actions into the common navigator view. init builds all four
 * actions on the view's selection provider, so both fill methods depend on init having run on a
 * workbench site. Each fill call checks enablement against the current selection before it
 * registers handlers or adds menu items.
 */
package com.privavik.eclipse.javascript.debug.ui.views.actions;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;

/**
 * CommonActionProvider which populates the actions for the view.
 * 
 */
public class ScriptExplorerActionProvider extends CommonActionProvider {
	private OpenScriptSourceAction openAction;
	private OpenWorkspaceScriptSourceAction openWorkspaceSourceAction;
	private OpenVMScriptSourceAction openVMSourceAction;
	private CopyAction copyAction;
	@Override
	public void init(ICommonActionExtensionSite configSite) {
        ICommonViewerSite site = configSite.getViewSite();
        ISelectionProvider provider;
        // Only a workbench site supplies a selection provider; on any other site the action fields
        // stay null.
        if (site instanceof ICommonViewerWorkbenchSite) {
			provider = ((ICommonViewerWorkbenchSite) site).getSelectionProvider();
			openAction = new OpenScriptSourceAction(provider);
			openWorkspaceSourceAction = new OpenWorkspaceScriptSourceAction(provider);
			openVMSourceAction = new OpenVMScriptSourceAction(provider);
			copyAction = new CopyAction(provider);
		}
        super.init(configSite);
	}
	/**
	 * A global handler is set only if its action is enabled at this moment, tying the Open and
	 * Copy commands to the current selection.
	 */
	public void fillActionBars(IActionBars actionBars) {
		if (openAction.isEnabled())
			actionBars.setGlobalActionHandler("org.eclipse.ui.navigator.Open", openAction);
		if (copyAction.isEnabled())
			actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), copyAction);
	}
	
	public void fillContextMenu(IMenuManager menu) {
      // contribute also updates the action's enabled state before it is added.
      if (openWorkspaceSourceAction.contribute())
			menu.add(openWorkspaceSourceAction);
		if (openVMSourceAction.isEnabled())
			menu.add(openVMSourceAction);
		if (copyAction.isEnabled()) {
			// The separator keeps Copy apart from the open actions above it.
			menu.add(new Separator());
			menu.add(copyAction);
		}
	}
}
