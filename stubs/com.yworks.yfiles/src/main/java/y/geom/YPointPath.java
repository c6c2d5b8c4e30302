// Stand-in for the yFiles graph layout library (served by no registry): the points of an edge's path, from its source end to its target end.
package y.geom;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class YPointPath {

	private final List<YPoint> points;

	public YPointPath() {
		points = Collections.emptyList();
	}

	public YPointPath(Collection<?> points) {
		List<YPoint> list = new ArrayList<YPoint>();
		for (Object o : points) {
			list.add((YPoint) o);
		}
		this.points = list;
	}

	public int length() {
		return points.size();
	}

	public YPoint getFirst() {
		return points.get(0);
	}

	public YPoint getLast() {
		return points.get(points.size() - 1);
	}

	public Iterator<YPoint> iterator() {
		return points.iterator();
	}

	public YLineSegmentCursor lineSegments() {
		return new YLineSegmentCursor(points);
	}

	public YPoint[] toArray() {
		return points.toArray(new YPoint[0]);
	}
}
