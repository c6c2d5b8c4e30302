// Stand-in for GEF's org.eclipse.gef (served by no registry): the handle that drags a bendpoint (REQ_CREATE_BENDPOINT).
package org.eclipse.gef.handles;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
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

	/** The middle of segment locatorIndex. */
	protected Point getHandleCenter(PointList points) {
		int i = Math.min(getLocatorIndex(), points.size() - 2);
		if (i < 0)
			return points.getFirstPoint();
		Point a = points.getPoint(i), b = points.getPoint(i + 1);
		return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	/** A hollow square: a point to be made. */
	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		graphics.setBackgroundColor(ColorConstants.white);
		graphics.fillRectangle(r);
		graphics.setForegroundColor(ColorConstants.black);
		graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
	}
}
