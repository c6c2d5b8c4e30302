// Stand-in for the yFiles graph layout library (served by no registry): a point.
package y.geom;

public class YPoint {

	public final double x;
	public final double y;

	public YPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public boolean equals(Object o) {
		return o instanceof YPoint && ((YPoint) o).x == x && ((YPoint) o).y == y;
	}

	public int hashCode() {
		return Double.hashCode(x) * 31 + Double.hashCode(y);
	}

	public String toString() {
		return "(" + x + "," + y + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** This point moved by dx, dy (a new point). */
	public YPoint moveBy(double dx, double dy) {
		return new YPoint(x + dx, y + dy);
	}
}
