/*
 * Selection action that switches one selected relationship between manual and Manhattan routing;
 * its checked state means manual routing.
 */
package com.privavik.eclipse.erdesigner.actions;

import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.part.ERRelationshipEditPart;
import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.List;

import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleRoutingTypeAction extends SelectionAction {

	public static final String TOGGLE_ROUTING = Messages.ToggleRoutingTypeAction_text; 

	public ToggleRoutingTypeAction(IWorkbenchPart part) {
		super(part);
		setId(TOGGLE_ROUTING);
		setText(TOGGLE_ROUTING);
	}

	/**
	 * Enabled only when exactly one part is selected and it is a relationship edit part. The check
	 * mark is synced to the relationship's routing type here, so it matches whenever enablement is
	 * recalculated.
	 */
	protected boolean calculateEnabled() {
		List parts = getSelectedObjects();
		if ((parts.size() == 1)
				&& (parts.get(0) instanceof ERRelationshipEditPart)) {
			ERRelationship reln = (ERRelationship) ((ERRelationshipEditPart) parts
					.get(0)).getModel();
			if (reln.getRoutingType() == ERRelationship.MANUAL_ROUTING)
				setChecked(true);
			else
				setChecked(false);
			return true;
		}
		return false;
	}

	public void run() {
		// Relies on calculateEnabled, so the first selected object is the single relationship edit
		// part. Any routing type other than manual is switched to manual.
		ERRelationship reln = (ERRelationship) ((ERRelationshipEditPart) getSelectedObjects()
				.get(0)).getModel();
		if (reln.getRoutingType() == ERRelationship.MANUAL_ROUTING) {
			reln.setRoutingType(ERRelationship.MANHATTAN_ROUTING);
			setChecked(false);
		} else {
			reln.setRoutingType(ERRelationship.MANUAL_ROUTING);
			setChecked(true);
		}
	}

}
