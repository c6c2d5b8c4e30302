/*
 * Bendpoint creation handle whose drag tracker snaps the new bendpoint and can lock it to one
 * axis. setVerticalOrientation and setReferencePoint pass their values on to that tracker, so they
 * apply to the next drag.
 */
package com.privavik.eclipse.erdesigner.part;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.handles.BendpointCreationHandle;

public class BendpointGridSnapCreationHandle extends BendpointCreationHandle {

  private boolean verticalOrientation;

  public BendpointGridSnapCreationHandle(ConnectionEditPart owner, int index,
      int locatorIndex) {
    super(owner, index, locatorIndex);
  }

  protected DragTracker createDragTracker() {
    ConnectionGridSnapBendpointTracker tracker = new ConnectionGridSnapBendpointTracker(
        (ConnectionEditPart) getOwner(), getIndex());
    tracker.setType(RequestConstants.REQ_CREATE_BENDPOINT);
    tracker.setDefaultCursor(getCursor());
    return tracker;
  }

  /**
   * Vertical orientation shows a north-south cursor and otherwise an east-west one; the tracker
   * then keeps the mouse x with the reference y, or the reference x with the mouse y.
   */
  public void setVerticalOrientation(boolean value) {
    verticalOrientation = value;
    if (verticalOrientation)
      setCursor(Cursors.getDirectionalCursor(PositionConstants.NORTH_SOUTH));
    else
      setCursor(Cursors.getDirectionalCursor(PositionConstants.EAST_WEST));
    ((ConnectionGridSnapBendpointTracker) getDragTracker())
        .setVerticalOrientation(verticalOrientation);
  }

  public void setReferencePoint(Point location) {
    // The copy leaves the caller's point unchanged, and the conversion puts it in absolute
    // coordinates, the same space as the tracker's mouse location.
    Point refPoint = location.getCopy();
    getConnection().translateToAbsolute(refPoint);
    ((ConnectionGridSnapBendpointTracker) getDragTracker())
        .setReferencePoint(refPoint);
  }

}
