package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.model.commands.SetConstraintCommand;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.XYLayoutEditPolicy;
import org.eclipse.gef.requests.CreateRequest;

/**
 * The layout of the flow diagram: a node moved (or resized) gets its new bounds through a
 * SetConstraintCommand. Nodes come from the config, so none is created or added here.
 */
public class StrutsConfigDiagramLayoutEditPolicy extends XYLayoutEditPolicy {

	protected Command createChangeConstraintCommand(EditPart child, Object constraint) {
		SetConstraintCommand command = new SetConstraintCommand();
		command.setPart((StrutsActivity) child.getModel());
		command.setLocation((Rectangle) constraint);
		return command;
	}

	protected Command createAddCommand(EditPart child, Object constraint) {
		return null;
	}

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}

	protected Command getDeleteDependantCommand(Request request) {
		return null;
	}
}
