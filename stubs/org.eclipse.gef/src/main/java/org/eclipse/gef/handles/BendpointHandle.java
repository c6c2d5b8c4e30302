// Stand-in for GEF's org.eclipse.gef (served by no registry): a handle at a bendpoint (or between two points) of a connection:
// a small square centred on point locatorIndex of the connection's points.
package org.eclipse.gef.handles;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;

public abstract class BendpointHandle extends AbstractHandle {

	private static final int SIZE = 7;

	private int index;
	private int locatorIndex;

	public BendpointHandle() {
	}

	public BendpointHandle(ConnectionEditPart owner, int index, int locatorIndex) {
		super(owner);
		this.index = index;
		this.locatorIndex = locatorIndex;
		relocate();
	}

	protected int getIndex() {
		return index;
	}

	protected int getLocatorIndex() {
		return locatorIndex;
	}

	public Connection getConnection() {
		return (Connection) getOwner().getFigure();
	}

	/** Centres the handle on its place on the connection. */
	protected void relocate() {
		PointList points = getConnection().getPoints();
		if (points.size() == 0)
			return;
		Point c = getHandleCenter(points);
		setBounds(new Rectangle(c.x - SIZE / 2, c.y - SIZE / 2, SIZE, SIZE));
	}

	/** The point locatorIndex of the connection. */
	protected Point getHandleCenter(PointList points) {
		return points.getPoint(Math.min(locatorIndex, points.size() - 1));
	}

	protected void paintFigure(Graphics graphics) {
		Rectangle r = getBounds();
		graphics.setBackgroundColor(ColorConstants.black);
		graphics.fillRectangle(r);
		graphics.setForegroundColor(ColorConstants.white);
		graphics.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
	}
}
