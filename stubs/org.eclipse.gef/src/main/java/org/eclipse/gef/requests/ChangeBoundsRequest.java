// Stand-in for GEF's org.eclipse.gef (served by no registry): moves and/or resizes edit parts.
package org.eclipse.gef.requests;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ChangeBoundsRequest extends GroupRequest {

	private Point moveDelta = new Point();
	private Dimension sizeDelta = new Dimension();
	private Point location;

	public ChangeBoundsRequest() {
	}

	public ChangeBoundsRequest(Object type) {
		super(type);
	}

	public Point getMoveDelta() {
		return moveDelta;
	}

	public void setMoveDelta(Point p) {
		moveDelta = p;
	}

	public Dimension getSizeDelta() {
		return sizeDelta;
	}

	public void setSizeDelta(Dimension d) {
		sizeDelta = d;
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point p) {
		location = p;
	}

	/** The rectangle moved by the move delta and resized by the size delta. */
	public Rectangle getTransformedRectangle(Rectangle rect) {
		return rect.getCopy().translate(moveDelta).resize(sizeDelta.width, sizeDelta.height);
	}
}
