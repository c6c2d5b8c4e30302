/*
 * A GEF selection action that resets the routing of each selected relationship connection and
 * leaves it in manual routing; any other selected parts are ignored.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.part.ERRelationshipEditPart;
import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class ResetRoutingAction extends SelectionAction {

	public static final String RESET_ROUTING = Messages.ResetRoutingAction_text; 

	public ResetRoutingAction(IWorkbenchPart part) {
		super(part);
		setId(RESET_ROUTING);
		setText(RESET_ROUTING);
	}

	/**
	 * Enabled as soon as any one selected part is a relationship edit part, so a mixed selection
	 * still enables the action.
	 */
	protected boolean calculateEnabled() {
		List parts = getSelectedObjects();
		for (int i = 0; i < parts.size(); i++)
			if (parts.get(i) instanceof ERRelationshipEditPart)
				return true;
		return false;
	}

	public void run() {
		Iterator iter = getSelectedObjects().iterator();
		while (iter.hasNext()) {
			Object part = iter.next();
			if (part instanceof ERRelationshipEditPart) {
				ERRelationshipEditPart editPart = (ERRelationshipEditPart) part;
				ERRelationship reln = (ERRelationship) editPart.getModel();
				// Flags the relationship's edge in the diagram's edge map and fires a "Routing"
				// structure change before the routing is reset; the edit part then adds bendpoints
				// if needed, and manual routing is set last.
				reln.getSource().getDiagram().edgeMap.setBool(reln.edge, true);
				reln.getSource().getDiagram().fireStructureChange("Routing",
						null);
				reln.resetRouting();
				editPart.addBendpointsIfRequired();
				reln.setRoutingType(ERRelationship.MANUAL_ROUTING);
			}
		}
	}
}
