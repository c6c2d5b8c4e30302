// Stand-in for GEF's org.eclipse.gef (served by no registry): the handle on one end of a selected connection; dragging it
// reconnects that end.
package org.eclipse.gef.handles;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.tools.ConnectionEndpointTracker;

public class ConnectionEndpointHandle extends AbstractHandle {

	private static final int SIZE = 7;
	private final int endPoint;

	/** endPoint: ConnectionLocator.SOURCE or ConnectionLocator.TARGET. */
	public ConnectionEndpointHandle(ConnectionEditPart owner, int endPoint) {
		super(owner);
		this.endPoint = endPoint;
		PointList points = ((Connection) owner.getFigure()).getPoints();
		if (points.size() > 0) {
			Point p = endPoint == ConnectionLocator.SOURCE ? points.getFirstPoint() : points.getLastPoint();
			setBounds(new Rectangle(p.x - SIZE / 2, p.y - SIZE / 2, SIZE, SIZE));
		}
	}

	protected DragTracker createDragTracker() {
		ConnectionEndpointTracker tracker = new ConnectionEndpointTracker((ConnectionEditPart) getOwner());
		tracker.setCommandName(endPoint == ConnectionLocator.SOURCE ? RequestConstants.REQ_RECONNECT_SOURCE
				: RequestConstants.REQ_RECONNECT_TARGET);
		return tracker;
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(r);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
	}
}
