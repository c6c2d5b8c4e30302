/*
 * Drag tracker for connection bendpoints that builds an ER bendpoint request and decides where the
 * bendpoint goes. A reference point, when one is set, fixes one coordinate to it; otherwise the
 * mouse location is snapped through the diagram's SnapToHelper unless Alt is held. The helper is
 * looked up when the tracker is activated and cleared when it is deactivated.
 */
package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.policies.ERBendpointRequest;

import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.tools.ConnectionBendpointTracker;

public class ConnectionGridSnapBendpointTracker extends ConnectionBendpointTracker {

  private SnapToHelper snapToHelper;
  boolean verticalOrientation;
  private Point referencePoint;

  public ConnectionGridSnapBendpointTracker(ConnectionEditPart editpart, int i) {
    super(editpart, i);
  }

  public void activate() {
    super.activate();
    // The helper comes from the parent of the connection's target, which is cast to the diagram
    // edit part; if that parent is null, no helper is set and no snapping happens.
    if (getConnectionEditPart() != null) {
      ERDiagramEditPart configDiagramPart = (ERDiagramEditPart) getConnectionEditPart()
          .getTarget().getParent();
      if (configDiagramPart != null)
        snapToHelper = (SnapToHelper) configDiagramPart
            .getAdapter(SnapToHelper.class);
    }
  }

  public void deactivate() {
    snapToHelper = null;
    super.deactivate();
  }

  protected Request createSourceRequest() {
    ERBendpointRequest request = new ERBendpointRequest();
    request.setType(getType());
    request.setIndex(getIndex());
    request.setSource(getConnectionEditPart());
    return request;
  }

  /**
   * @see org.eclipse.gef.tools.ConnectionEndpointTracker#updateSourceRequest()
   */
  protected void updateSourceRequest() {
    ERBendpointRequest request = (ERBendpointRequest) getSourceRequest();
    Point resultPoint;
    // Example: with reference (100, 50) and the mouse at (130, 80), vertical orientation gives
    // (130, 50), and horizontal gives (100, 80).
    if (referencePoint != null) {
      if (verticalOrientation)
        resultPoint = new Point(getLocation().x, referencePoint.y);
      else
        resultPoint = new Point(referencePoint.x, getLocation().y);
    }
    else {
      // Holding Alt or lacking a helper leaves the raw mouse location; otherwise the snapped point
      // is written into result.
      if (!getCurrentInput().isAltKeyDown() && snapToHelper != null) {
        PrecisionPoint result = new PrecisionPoint(getLocation());
        PrecisionPoint snapPoint = new PrecisionPoint(getLocation());
        snapToHelper.snapPoint(request,
            PositionConstants.HORIZONTAL | PositionConstants.VERTICAL, snapPoint,
            result);
        resultPoint = new Point(result.x, result.y);
      }
      else
        resultPoint = getLocation();
    }
    // The Ctrl state is copied onto the request so the code handling it can read it.
    request.setCtrlPressed(getCurrentInput().isControlKeyDown());
    request.setLocation(resultPoint);
  }

  public void setVerticalOrientation(boolean value) {
    verticalOrientation = value;
  }

  public void setReferencePoint(Point point) {
    referencePoint = point;
  }

}
