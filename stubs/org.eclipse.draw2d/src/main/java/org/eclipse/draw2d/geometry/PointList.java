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

	/** Sets p to the point at index and returns it. */
	public Point getPoint(Point p, int index) {
		return p.setLocation(points.get(index));
	}

	public void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}

	public void removeAllPoints() {
		points.clear();
	}

	public void setPoint(Point p, int index) {
		points.set(index, p.getCopy());
	}

	public Point getFirstPoint() {
		return getPoint(0);
	}

	public Point getLastPoint() {
		return getPoint(points.size() - 1);
	}

	/** x0, y0, x1, y1, ... as SWT draws polylines. */
	public int[] toIntArray() {
		int[] a = new int[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			a[2 * i] = points.get(i).x;
			a[2 * i + 1] = points.get(i).y;
		}
		return a;
	}

	/** The smallest rectangle holding all points. */
	public Rectangle getBounds() {
		if (points.isEmpty()) {
			return new Rectangle();
		}
		Rectangle r = new Rectangle(points.get(0).x, points.get(0).y, 0, 0);
		for (Point p : points) {
			r.union(p.x, p.y);
		}
		return r;
	}

	public void translate(int dx, int dy) {
		for (Point p : points) {
			p.translate(dx, dy);
		}
	}
}
