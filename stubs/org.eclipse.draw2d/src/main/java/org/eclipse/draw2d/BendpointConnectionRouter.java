// Stand-in for GEF's org.eclipse.draw2d (served by no registry): routes a connection from its source anchor through its bendpoints (its constraint, a list of Bendpoint) to its target anchor.
package org.eclipse.draw2d;

import java.util.List;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

public class BendpointConnectionRouter extends AbstractRouter {

	public void route(Connection conn) {
		PointList points = new PointList();
		List<?> bendpoints = (List<?>) getConstraint(conn);
		Point firstRef = conn.getTargetAnchor().getReferencePoint();
		Point lastRef = conn.getSourceAnchor().getReferencePoint();
		if (bendpoints != null && !bendpoints.isEmpty()) {
			firstRef = ((Bendpoint) bendpoints.get(0)).getLocation();
			lastRef = ((Bendpoint) bendpoints.get(bendpoints.size() - 1)).getLocation();
		}
		points.addPoint(conn.getSourceAnchor().getLocation(firstRef));
		if (bendpoints != null) {
			for (Object bp : bendpoints)
				points.addPoint(((Bendpoint) bp).getLocation());
		}
		points.addPoint(conn.getTargetAnchor().getLocation(lastRef));
		conn.setPoints(points);
	}
}
