package com.privavik.eclipse.erdesigner.part;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.BendpointConnectionRouter;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

import y.base.Edge;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YPointPath;
import y.layout.DefaultLayoutGraph;
import y.layout.router.OrthogonalEdgeRouter;

/**
 * A connection router for the diagram's relationships.  Connections are routed through
 * their bendpoints; an alternative routing based on the yfiles orthogonal edge router
 * is available as well.
 */
public class OrthogonalConnectionRouter extends BendpointConnectionRouter {
	
	private ERDiagramEditPart diagramPart;

	private HashMap<IFigure, Edge> edges;

	private static final PrecisionPoint A_POINT = new PrecisionPoint();
	
	/**
	 * Constructs a router for the connections of the given diagram.
	 * @param part the diagram edit part whose connections are routed
	 */
	public OrthogonalConnectionRouter(ERDiagramEditPart part) {
		this.diagramPart = part;
	}

	/**
	 * Routes the given Connection through the points of its bendpoints.  If the connection
	 * has no bendpoints, a straight line between its anchors is used.
	 * @param conn The connection to be routed
	 */
	public void route(Connection conn) {
		PointList points = conn.getPoints();
		// The connection's own list is reused, so it is emptied first to drop the previous route.
		points.removeAllPoints();

		// Get the bendpoints
		List bendpoints = (List)getConstraint(conn);
		// A connection without a constraint is routed as if it had no bendpoints.
		if (bendpoints == null)
			bendpoints = Collections.EMPTY_LIST;
		
		for (int i = 0; i < bendpoints.size(); i++) {
			Bendpoint bp = (Bendpoint)bendpoints.get(i);
			points.addPoint(bp.getLocation());
		}
		
		// With no bendpoints, the connection runs straight from the source anchor to the target
		// anchor, each aimed at the other's reference point.
		if (points.size() == 0) {
			A_POINT.setLocation(conn.getSourceAnchor().getLocation(conn.getTargetAnchor().getReferencePoint()));
			conn.translateToRelative(A_POINT);
			points.addPoint(A_POINT);
			A_POINT.setLocation(conn.getTargetAnchor().getLocation(conn.getSourceAnchor().getReferencePoint()));
			conn.translateToRelative(A_POINT);
			points.addPoint(A_POINT);
		}

		conn.setPoints(points);
	}
	
	/**
	 * Create a layout graph and pass graph to orthogonal edge router to get list of points
	 */
	public void route2(Connection connection) {
		// use the yfiles library for routing
		OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
		router.setMinimumDistance(16);
		router.setMinimumDistanceToNode(18);
		
		// create a graph for layout
		DefaultLayoutGraph graph = createGraph();
		// The layout must run before any path is read from the graph.
		router.doLayout(graph);
		
		// apply layout to this connection
		PointList points = new PointList();
		// The edges map is keyed by relationship figure and is rebuilt by createGraph on every
		// call.
		Edge edge = edges.get(connection);
		YPointPath pointPath = graph.getPath(edge);
		// reference points for the anchors: the path's first and last points, or the opposite anchors
		Point ref1, ref2;
		// With an empty path, each anchor aims at the opposite anchor's reference point.
		if (pointPath.length() == 0) {
			ref1 = connection.getTargetAnchor().getReferencePoint();
			ref2 = connection.getSourceAnchor().getReferencePoint();
		} else {
			YPoint pt = pointPath.getFirst();
			ref1 = new Point((int) pt.x, (int) pt.y);
			// Path points are in figure coordinates, but anchors take reference points in absolute
			// coordinates.
			connection.translateToAbsolute(ref1);
			pt = pointPath.getLast();
			ref2 = new Point((int) pt.x, (int) pt.y);
			connection.translateToAbsolute(ref2);
		}
		// source point
		A_POINT.setLocation(connection.getSourceAnchor().getLocation(ref1));
		connection.translateToRelative(A_POINT);
		points.addPoint(A_POINT);
		// inner edge segments
		for (Iterator iter = pointPath.iterator(); iter.hasNext(); ) {
			YPoint yPoint = (YPoint) iter.next();
			Point p = new Point((int) yPoint.x, (int) yPoint.y);
			points.addPoint(p);
		}
		// target anchor location
		A_POINT.setLocation(connection.getTargetAnchor().getLocation(ref2));
		connection.translateToRelative(A_POINT);
		points.addPoint(A_POINT);

		connection.setPoints(points);
	}

	/**
	 * Create the yfiles layout graph used for routing edges.  
	 * @return DefaultLayoutGraph that can be used by yfiles edge router
	 */
	private DefaultLayoutGraph createGraph() {
		DefaultLayoutGraph graph = new DefaultLayoutGraph();
		HashMap<Object, Node> nodes = new HashMap();
		// This replaces the previous map, so only edges from the latest graph can be looked up.
		edges = new HashMap();
		// Every diagram child must be an ERTableNodeEditPart, or the cast throws
		// ClassCastException.
		for (Iterator iter = diagramPart.getChildren().iterator(); iter.hasNext(); ) {
			ERTableNodeEditPart part = (ERTableNodeEditPart) iter.next();
			Rectangle bounds = part.getFigure().getBounds();
			Node node = graph.createNode();
			graph.setSize(node, bounds.width, bounds.height);
			graph.setLocation(node, bounds.x, bounds.y);
			nodes.put(part, node);
		}
		for (Iterator partIterator = diagramPart.getChildren().iterator(); partIterator.hasNext(); ) {
			ERTableNodeEditPart tableNodeEditPart = (ERTableNodeEditPart) partIterator.next();
			// Each relationship is added once, from its source table's outgoing connections.
			List outgoing = tableNodeEditPart.getSourceConnections();
			// add the outgoing connections for this node
			for (Iterator connectionIterator = outgoing.iterator(); connectionIterator.hasNext(); ) {
				ERRelationshipEditPart rPart = (ERRelationshipEditPart) connectionIterator.next();
				Node source = nodes.get(rPart.getSource());
				Node target = nodes.get(rPart.getTarget());
				Edge edge = graph.createEdge(source, target);
				edges.put(rPart.getFigure(), edge);
			}
		}
		return graph;
	}


}
