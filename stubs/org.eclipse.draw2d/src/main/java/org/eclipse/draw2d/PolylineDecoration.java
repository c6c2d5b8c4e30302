// Stand-in for GEF's org.eclipse.draw2d (served by no registry): an open arrow head: a template polyline scaled, turned towards the reference point and moved to the location.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Transform;

public class PolylineDecoration extends Polyline implements RotatableDecoration {

	private PointList template = new PointList();
	private final Transform transform = new Transform();
	private final Point location = new Point();

	public PolylineDecoration() {
		template.addPoint(-1, 1);
		template.addPoint(0, 0);
		template.addPoint(-1, -1);
		setScale(7, 3);
	}

	public void setTemplate(PointList pl) {
		template = pl;
		update();
	}

	public void setScale(double x, double y) {
		transform.setScale(x, y);
		update();
	}

	public void setLocation(Point p) {
		location.setLocation(p);
		transform.setTranslation(p.x, p.y);
		update();
	}

	public void setReferencePoint(Point ref) {
		setRotation(Math.atan2(ref.y - location.y, ref.x - location.x));
	}

	public void setRotation(double angle) {
		transform.setRotation(angle);
		update();
	}

	private void update() {
		PointList pl = new PointList();
		for (int i = 0; i < template.size(); i++)
			pl.addPoint(transform.getTransformed(template.getPoint(i)));
		setPoints(pl);
	}
}
