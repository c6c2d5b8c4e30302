// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a point in figure coordinates.
package org.eclipse.draw2d.geometry;

public class Point implements Translatable {

	public int x;
	public int y;

	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** The point with the coordinates cut to whole pixels. */
	public Point(double x, double y) {
		this((int) x, (int) y);
	}

	public double preciseX() {
		return x;
	}

	public double preciseY() {
		return y;
	}

	/** This point less p, as a dimension. */
	public Dimension getDifference(Point p) {
		return new Dimension(x - p.x, y - p.y);
	}

	public Point getCopy() {
		return new Point(x, y);
	}

	public Point translate(int dx, int dy) {
		x += dx;
		y += dy;
		return this;
	}

	public boolean equals(Object o) {
		return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y;
	}

	public int hashCode() {
		return x * 31 + y;
	}

	public String toString() {
		return "Point(" + x + ", " + y + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** A shared point for short calculations. */
	public static final Point SINGLETON = new Point();

	public Point(Point p) {
		this(p.x, p.y);
	}

	public Point setLocation(int x, int y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Point setLocation(Point p) {
		return setLocation(p.x, p.y);
	}

	public Point translate(Dimension d) {
		return translate(d.width, d.height);
	}

	public Point translate(Point p) {
		return translate(p.x, p.y);
	}

	public Point negate() {
		x = -x;
		y = -y;
		return this;
	}

	public Point getTranslated(int dx, int dy) {
		return getCopy().translate(dx, dy);
	}

	public double getDistance(Point p) {
		return Math.hypot(p.x - x, p.y - y);
	}

	public void performTranslate(int dx, int dy) {
		translate(dx, dy);
	}
}
