// Stand-in for GEF's org.eclipse.draw2d (served by no registry): routes a connection with horizontal and vertical segments only.
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class ManhattanConnectionRouter extends AbstractRouter {

	/** From the source end to the target end, turning twice half way across when the ends are not in line. */
	public void route(Connection conn) {
		Point start = getStartPoint(conn);
		Point end = getEndPoint(conn);
		PointList points = new PointList();
		points.addPoint(start);
		if (start.x != end.x && start.y != end.y) {
			int midX = (start.x + end.x) / 2;
			points.addPoint(new Point(midX, start.y));
			points.addPoint(new Point(midX, end.y));
		}
		points.addPoint(end);
		conn.setPoints(points);
	}
}
