/*
 * Window-level toolbar action that forwards to whichever handler the active editor registers under
 * RefreshFlowViewAction.ID.
 */
package com.privavik.eclipse.struts.action;

import com.privavik.eclipse.struts.Messages;
import com.privavik.eclipse.struts.StrutsPlugin;

import org.eclipse.ui.actions.RetargetAction;

/**
 * Window-level RetargetAction for the RefreshFlowViewAction
 */
public class RefreshFlowViewRetargetAction extends RetargetAction {
	
	public RefreshFlowViewRetargetAction() {
		// Reusing that ID is what links the two; the null label leaves only tooltip and icon.
		super(RefreshFlowViewAction.ID, null);
		setToolTipText(Messages.RefreshFlowViewRetargetAction_tooltip_refresh_flow_view);
		setImageDescriptor(StrutsPlugin.getDefault().getImageDescriptor(
				StrutsPlugin.FLOW_REFRESH_IMAGE));
	}
}
