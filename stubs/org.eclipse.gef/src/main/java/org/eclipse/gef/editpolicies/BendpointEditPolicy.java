// Stand-in for GEF's org.eclipse.gef (served by no registry): the bendpoints of a selected connection: a move handle on each inner point, a create handle
// in the middle of each segment; their drags come back as bendpoint requests, turned into commands by a subclass.
package org.eclipse.gef.editpolicies;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.handles.BendpointCreationHandle;
import org.eclipse.gef.handles.BendpointMoveHandle;
import org.eclipse.gef.requests.BendpointRequest;

public abstract class BendpointEditPolicy extends SelectionHandlesEditPolicy {

	protected Connection getConnection() {
		return (Connection) ((ConnectionEditPart) getHost()).getFigure();
	}

	/** Segment i gets a create handle (index i); inner point i a move handle (index i - 1, as the ends are the anchors). */
	protected List createSelectionHandles() {
		List list = new ArrayList();
		ConnectionEditPart part = (ConnectionEditPart) getHost();
		PointList points = getConnection().getPoints();
		for (int i = 0; i < points.size() - 1; i++) {
			list.add(new BendpointCreationHandle(part, i, i));
			if (i < points.size() - 2)
				list.add(new BendpointMoveHandle(part, i, i + 1));
		}
		return list;
	}

	public Command getCommand(Request request) {
		if (RequestConstants.REQ_CREATE_BENDPOINT.equals(request.getType()))
			return getCreateBendpointCommand((BendpointRequest) request);
		if (RequestConstants.REQ_MOVE_BENDPOINT.equals(request.getType()))
			return getMoveBendpointCommand((BendpointRequest) request);
		if (RequestConstants.REQ_DELETE_BENDPOINT.equals(request.getType()))
			return getDeleteBendpointCommand((BendpointRequest) request);
		return null;
	}

	public boolean understandsRequest(Request request) {
		return RequestConstants.REQ_CREATE_BENDPOINT.equals(request.getType())
				|| RequestConstants.REQ_MOVE_BENDPOINT.equals(request.getType())
				|| RequestConstants.REQ_DELETE_BENDPOINT.equals(request.getType());
	}

	protected abstract Command getCreateBendpointCommand(BendpointRequest request);

	protected abstract Command getMoveBendpointCommand(BendpointRequest request);

	protected abstract Command getDeleteBendpointCommand(BendpointRequest request);
}
