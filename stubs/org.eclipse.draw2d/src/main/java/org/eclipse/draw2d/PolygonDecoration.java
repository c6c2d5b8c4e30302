// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a closed (filled) arrow head at a connection's end.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.PointList;

public class PolygonDecoration extends PolylineDecoration {

	protected void fillShape(Graphics graphics) {
		outlineShape(graphics);
	}

	/** The arrow's outline, closed back to its first point. */
	protected void outlineShape(Graphics graphics) {
		PointList points = getPoints();
		PointList closed = new PointList();
		for (int i = 0; i < points.size(); i++)
			closed.addPoint(points.getPoint(i));
		if (points.size() > 0)
			closed.addPoint(points.getPoint(0));
		graphics.drawPolyline(closed);
	}
}
