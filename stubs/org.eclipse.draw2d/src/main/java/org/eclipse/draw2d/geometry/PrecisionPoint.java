// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a point whose coordinates come from precise (double) values.
package org.eclipse.draw2d.geometry;

public class PrecisionPoint extends Point {

	public double preciseX;
	public double preciseY;

	public PrecisionPoint() {
	}

	public PrecisionPoint(Point p) {
		super(p.x, p.y);
		preciseX = p.x;
		preciseY = p.y;
	}

	public PrecisionPoint(double x, double y) {
		super((int) Math.round(x), (int) Math.round(y));
		preciseX = x;
		preciseY = y;
	}

	public Point setLocation(int x, int y) {
		preciseX = x;
		preciseY = y;
		return super.setLocation(x, y);
	}

	public Point setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	/** Takes the rounded values of the precise coordinates. */
	public void updateInts() {
		x = (int) Math.round(preciseX);
		y = (int) Math.round(preciseY);
	}
}
