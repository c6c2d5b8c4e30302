package com.privavik.eclipse.struts.editor.modeler.policies;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsCreateBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsDeleteBendpointCommand;
import com.privavik.eclipse.struts.editor.modeler.model.commands.StrutsMoveBendpointCommand;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * The bendpoints of a selected transition: a drag on a segment adds one, a drag of one moves it.
 * A bendpoint is kept as its offsets from the centres of the transition's two nodes, so it moves
 * with them.
 */
public class StrutsTransitionBendpointEditPolicy extends BendpointEditPolicy {

	protected Command getCreateBendpointCommand(BendpointRequest request) {
		return fill(new StrutsCreateBendpointCommand(), request);
	}

	protected Command getMoveBendpointCommand(BendpointRequest request) {
		return fill(new StrutsMoveBendpointCommand(), request);
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		return fill(new StrutsDeleteBendpointCommand(), request);
	}

	private Command fill(StrutsBendpointCommand command, BendpointRequest request) {
		Connection connection = getConnection();
		Point p = request.getLocation().getCopy();
		connection.translateToRelative(p);
		Point sourceRef = connection.getSourceAnchor().getReferencePoint().getCopy();
		Point targetRef = connection.getTargetAnchor().getReferencePoint().getCopy();
		connection.translateToRelative(sourceRef);
		connection.translateToRelative(targetRef);
		command.setRelDims(p.getDifference(sourceRef), p.getDifference(targetRef));
		command.setLocation(p);
		command.setIndex(request.getIndex());
		command.setTransition((StrutsTransition) request.getSource().getModel());
		return command;
	}
}
