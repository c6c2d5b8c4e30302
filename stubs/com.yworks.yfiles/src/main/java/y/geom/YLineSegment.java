// Stand-in for the yFiles graph layout library (served by no registry): a straight segment between two points.
package y.geom;

public class YLineSegment {

	private final YPoint first;
	private final YPoint second;

	public YLineSegment(YPoint first, YPoint second) {
		this.first = first;
		this.second = second;
	}

	public YPoint getFirstEndPoint() {
		return first;
	}

	public YPoint getSecondEndPoint() {
		return second;
	}

	/** True when some point of the segment lies in the rectangle (clipped against it, Liang-Barsky). */
	public boolean intersects(YRectangle r) {
		double dx = second.x - first.x;
		double dy = second.y - first.y;
		double[] p = { -dx, dx, -dy, dy };
		double[] q = { first.x - r.x, r.x + r.width - first.x, first.y - r.y, r.y + r.height - first.y };
		double t0 = 0, t1 = 1;
		for (int i = 0; i < 4; i++) {
			if (p[i] == 0) {
				if (q[i] < 0)
					return false;
			} else {
				double t = q[i] / p[i];
				if (p[i] < 0) {
					if (t > t1)
						return false;
					t0 = Math.max(t0, t);
				} else {
					if (t < t0)
						return false;
					t1 = Math.min(t1, t);
				}
			}
		}
		return t0 <= t1;
	}
}
