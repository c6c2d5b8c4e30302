/*
 * Of the create, add, delete-dependant and change-constraint hooks, only the last yields a
 * command, so tables can be moved and resized but not created or added through this policy.
 */
package com.privavik.eclipse.erdesigner.policies;

import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.model.commands.SetConstraintCommand;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

public class ERDiagramLayoutEditPolicy extends XYLayoutEditPolicy {

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}


	@Override
	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}

	@Override
	protected Command createAddCommand(EditPart child, Object constraint) {
		return null;
	}

	/**
	 * In an XY layout the constraint is the table's new bounds rectangle, stored on its model by
	 * SetConstraintCommand.
	 */
	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		SetConstraintCommand locationCommand = new SetConstraintCommand();
		locationCommand.setPart((ERTableNode)child.getModel());
		locationCommand.setLocation((Rectangle)constraint);
		return locationCommand;		
	}

}
