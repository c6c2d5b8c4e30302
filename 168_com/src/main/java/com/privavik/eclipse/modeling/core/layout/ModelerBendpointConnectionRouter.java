package com.privavik.eclipse.modeling.core.layout;

import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

import y.base.Edge;
import y.base.YList;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

/**
 * The router of a connection the user routes by hand: from its source anchor through its
 * bendpoints to its target anchor; the route is written back as its edge's path in the layout graph,
 * so that the layout and the saved diagram see it.
 */
public class ModelerBendpointConnectionRouter extends BendpointConnectionRouter {

	private final DefaultLayoutGraph graph;
	private final Edge edge;

	public ModelerBendpointConnectionRouter(DefaultLayoutGraph graph, Edge edge) {
		this.graph = graph;
		this.edge = edge;
	}

	public void route(Connection conn) {
		super.route(conn);
		PointList points = conn.getPoints();
		YList path = new YList();
		for (int i = 0; i < points.size(); i++) {
			Point p = points.getPoint(i);
			path.add(new YPoint(p.x, p.y));
		}
		graph.setPath(edge, path);
	}
}
