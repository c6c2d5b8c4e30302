// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a line through a list of points.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;

public class Polyline extends Shape {

	private PointList points = new PointList();

	public PointList getPoints() {
		return points;
	}

	public void setPoints(PointList points) {
		this.points = points;
		bounds = null;
		repaint();
	}

	public void addPoint(org.eclipse.draw2d.geometry.Point p) {
		points.addPoint(p);
		bounds = null;
	}

	public void removeAllPoints() {
		points.removeAllPoints();
		bounds = null;
	}

	/** The box of the points, widened by the line width. */
	public Rectangle getBounds() {
		if (bounds == null) {
			bounds = points.getBounds().expand(lineWidth / 2 + 1, lineWidth / 2 + 1);
		}
		return bounds;
	}

	public void setBounds(Rectangle r) {
		Rectangle old = getBounds();
		points.translate(r.x - old.x, r.y - old.y);
		bounds = null;
	}

	/** True near the line (within the line width plus two pixels). */
	public boolean containsPoint(int x, int y) {
		int tolerance = Math.max(lineWidth, 2) + 2;
		for (int i = 0; i + 1 < points.size(); i++) {
			org.eclipse.draw2d.geometry.Point a = points.getPoint(i), b = points.getPoint(i + 1);
			double len2 = (double) (b.x - a.x) * (b.x - a.x) + (double) (b.y - a.y) * (b.y - a.y);
			double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a.x) * (b.x - a.x) + (y - a.y) * (b.y - a.y)) / len2));
			double dx = a.x + t * (b.x - a.x) - x, dy = a.y + t * (b.y - a.y) - y;
			if (dx * dx + dy * dy <= tolerance * tolerance)
				return true;
		}
		return false;
	}

	protected void fillShape(Graphics graphics) {
	}

	protected void outlineShape(Graphics graphics) {
		graphics.drawPolyline(points);
	}

	protected void primTranslate(int dx, int dy) {
		points.translate(dx, dy);
		bounds = null;
	}
}
