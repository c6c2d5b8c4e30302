package com.privavik.eclipse.modeling.core.layout;

import com.privavik.eclipse.modeling.parts.IYFilesDiagramEditPart;

import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.PointList;

/**
 * The router of a yFiles-laid-out diagram's connection layer: a connection follows the path the
 * edge router gave its edge (its constraint: the path's points, ends included, as bendpoints); one
 * with no path yet runs straight between its anchors. The constraints are kept as a
 * BendpointConnectionRouter keeps them; an AbstractRouter keeps none.
 */
public class OrthogonalConnectionRouter extends BendpointConnectionRouter {

	private final IYFilesDiagramEditPart diagramPart;

	public OrthogonalConnectionRouter(IYFilesDiagramEditPart diagramPart) {
		this.diagramPart = diagramPart;
	}

	public IYFilesDiagramEditPart getDiagramPart() {
		return diagramPart;
	}

	public void route(Connection conn) {
		PointList points = new PointList();
		List path = (List) getConstraint(conn);
		if (path != null && path.size() >= 2) {
			for (Object bp : path)
				points.addPoint(((Bendpoint) bp).getLocation());
		} else {
			points.addPoint(getStartPoint(conn));
			points.addPoint(getEndPoint(conn));
		}
		conn.setPoints(points);
	}
}
