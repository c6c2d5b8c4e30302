package com.privavik.eclipse.erdesigner.policies;

import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.commands.ERDBendpointCommand;
import com.privavik.eclipse.erdesigner.model.commands.ERDCreateBendpointCommand;
import com.privavik.eclipse.erdesigner.model.commands.ERDDeleteBendpointCommand;
import com.privavik.eclipse.erdesigner.model.commands.ERDMoveBendpointCommand;
import com.privavik.eclipse.erdesigner.part.BendpointGridSnapCreationHandle;
import com.privavik.eclipse.erdesigner.part.BendpointGridSnapMoveHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.BendpointEditPolicy;
import org.eclipse.gef.requests.BendpointRequest;

/**
 * The bendpoints of a manually routed relationship. Its line runs through its bendpoints alone, so
 * point i of the line is bendpoint i: each inner point gets a move handle, each segment a create
 * handle that inserts after its first point; both snap to the diagram's grid. Their drags become
 * the diagram's bendpoint commands.
 */
public class ERBendpointEditPolicy extends BendpointEditPolicy {

	protected List createSelectionHandles() {
		List handles = new ArrayList();
		ConnectionEditPart part = (ConnectionEditPart) getHost();
		PointList points = getConnection().getPoints();
		for (int i = 0; i < points.size() - 1; i++) {
			handles.add(new BendpointGridSnapCreationHandle(part, i + 1, i));
			if (i > 0)
				handles.add(new BendpointGridSnapMoveHandle(part, i, i));
		}
		return handles;
	}

	private Command prepare(ERDBendpointCommand command, BendpointRequest request) {
		Point location = request.getLocation().getCopy();
		getConnection().translateToRelative(location);
		command.setRelation((ERRelationship) request.getSource().getModel());
		command.setIndex(request.getIndex());
		command.setLocation(location);
		command.setFirstPoint(location);
		return command;
	}

	protected Command getCreateBendpointCommand(BendpointRequest request) {
		return prepare(new ERDCreateBendpointCommand(), request);
	}

	protected Command getMoveBendpointCommand(BendpointRequest request) {
		return prepare(new ERDMoveBendpointCommand(), request);
	}

	protected Command getDeleteBendpointCommand(BendpointRequest request) {
		return prepare(new ERDDeleteBendpointCommand(), request);
	}
}
