// Stand-in for the yFiles graph layout library (served by no registry): walks over the segments of a path.
package y.geom;

import java.util.List;

public class YLineSegmentCursor {

	private final List<YPoint> points;
	private int index;

	YLineSegmentCursor(List<YPoint> points) {
		this.points = points;
	}

	public boolean ok() {
		return index + 1 < points.size();
	}

	public void next() {
		index++;
	}

	public YLineSegment lineSegment() {
		return new YLineSegment(points.get(index), points.get(index + 1));
	}
}
