package com.privavik.eclipse.modeling.action;

import com.privavik.eclipse.modeling.parts.IYFilesNodeEditPart;

import java.util.Iterator;

import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Hands the selected connections of a yFiles-laid-out diagram back to the automatic routing, each
 * through the node it starts at.
 */
public class ResetRoutingAction extends SelectionAction {

	public static final String ID = "com.privavik.eclipse.modeling.action.resetrouting"; //$NON-NLS-1$

	public ResetRoutingAction(IWorkbenchPart part) {
		super(part);
		setId(ID);
		setText("Reset Routing"); //$NON-NLS-1$
	}

	/** Enabled as soon as one connection of such a node is selected. */
	protected boolean calculateEnabled() {
		for (Iterator iter = getSelectedObjects().iterator(); iter.hasNext();)
			if (isResettable(iter.next()))
				return true;
		return false;
	}

	private static boolean isResettable(Object part) {
		return part instanceof AbstractConnectionEditPart
				&& ((AbstractConnectionEditPart) part).getSource() instanceof IYFilesNodeEditPart;
	}

	public void run() {
		for (Iterator iter = getSelectedObjects().iterator(); iter.hasNext();) {
			Object part = iter.next();
			if (isResettable(part)) {
				AbstractConnectionEditPart connection = (AbstractConnectionEditPart) part;
				((IYFilesNodeEditPart) connection.getSource()).resetRouting(connection);
			}
		}
	}
}
