// Stand-in for GEF's org.eclipse.gef (served by no registry): a layout policy whose children have constraints: a move or resize gives each child's new constraint.
package org.eclipse.gef.editpolicies;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public abstract class ConstrainedLayoutEditPolicy extends LayoutEditPolicy {

	protected Object getConstraintFor(ChangeBoundsRequest request, GraphicalEditPart child) {
		return request.getTransformedRectangle(child.getFigure().getBounds());
	}

	protected Command getMoveChildrenCommand(Request request) {
		return getChangeConstraintCommand((ChangeBoundsRequest) request);
	}

	protected Command getAddCommand(Request request) {
		ChangeBoundsRequest req = (ChangeBoundsRequest) request;
		CompoundCommand command = new CompoundCommand();
		for (Object part : req.getEditParts())
			command.add(createAddCommand((EditPart) part, getConstraintFor(req, (GraphicalEditPart) part)));
		return command.isEmpty() ? null : command.unwrap();
	}

	protected Command getChangeConstraintCommand(ChangeBoundsRequest request) {
		CompoundCommand command = new CompoundCommand();
		for (Object part : request.getEditParts())
			command.add(createChangeConstraintCommand((EditPart) part, getConstraintFor(request, (GraphicalEditPart) part)));
		return command.isEmpty() ? null : command.unwrap();
	}

	protected abstract Command createAddCommand(EditPart child, Object constraint);

	protected abstract Command createChangeConstraintCommand(EditPart child, Object constraint);

	protected Rectangle getCurrentConstraintFor(GraphicalEditPart child) {
		return child.getFigure().getBounds().getCopy();
	}
}
