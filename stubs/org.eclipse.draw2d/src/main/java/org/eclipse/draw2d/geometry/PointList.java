// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the points of a polyline, in order.
package org.eclipse.draw2d.geometry;

import java.util.ArrayList;
import java.util.List;

public class PointList {

	private final List<Point> points = new ArrayList<>();

	public void addPoint(Point p) {
		points.add(p.getCopy());
	}

	public int size() {
		return points.size();
	}

	/** A copy of the point at index. */
	public Point getPoint(int index) {
		return points.get(index).getCopy();
	}
}
