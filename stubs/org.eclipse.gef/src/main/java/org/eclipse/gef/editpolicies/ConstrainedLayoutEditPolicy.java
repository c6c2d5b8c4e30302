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

	/** The rectangle a new child gets: at the request's point (in the host's coordinates), of the request's size or, with none, -1 x -1 (its preferred size). */
	protected Object getConstraintFor(org.eclipse.gef.requests.CreateRequest request) {
		org.eclipse.draw2d.geometry.Point p = request.getLocation() == null ? new org.eclipse.draw2d.geometry.Point()
				: request.getLocation().getCopy();
		getHostFigure().translateToRelative(p);
		org.eclipse.draw2d.geometry.Dimension size = request.getSize() == null ? new org.eclipse.draw2d.geometry.Dimension(-1, -1)
				: request.getSize();
		return new Rectangle(p, size);
	}
}
