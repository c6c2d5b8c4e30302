// Stand-in for GEF's org.eclipse.gef (served by no registry): the handle that drags a bendpoint (REQ_CREATE_BENDPOINT).
package org.eclipse.gef.handles;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.tools.ConnectionBendpointTracker;

public class BendpointCreationHandle extends BendpointHandle {

	public BendpointCreationHandle(ConnectionEditPart owner, int index, int locatorIndex) {
		super(owner, index, locatorIndex);
	}

	protected DragTracker createDragTracker() {
		ConnectionBendpointTracker tracker = new ConnectionBendpointTracker((ConnectionEditPart) getOwner(), getIndex());
		tracker.setType(RequestConstants.REQ_CREATE_BENDPOINT);
		tracker.setDefaultCursor(getCursor());
		return tracker;
	}
}
