/*
 * Bendpoint move handle that uses the grid-snapping tracker, typed as a move-bendpoint request and
 * showing the handle's cursor, so dragging an existing bendpoint snaps the same way a new one
 * does.
 */
package com.privavik.eclipse.erdesigner.part;

import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.handles.BendpointMoveHandle;

public class BendpointGridSnapMoveHandle extends BendpointMoveHandle {

  public BendpointGridSnapMoveHandle(ConnectionEditPart owner, int index,
      int locatorIndex) {
    super(owner, index, locatorIndex);
  }

  protected DragTracker createDragTracker() {
    ConnectionGridSnapBendpointTracker tracker = new ConnectionGridSnapBendpointTracker(
        (ConnectionEditPart) getOwner(), getIndex());
    tracker.setType(RequestConstants.REQ_MOVE_BENDPOINT);
    tracker.setDefaultCursor(getCursor());
    return tracker;
  }
}
