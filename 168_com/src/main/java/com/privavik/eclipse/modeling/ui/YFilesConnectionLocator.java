package com.privavik.eclipse.modeling.ui;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;

import y.base.Edge;
import y.layout.DefaultLayoutGraph;
import y.layout.EdgeLabelLayoutImpl;

/**
 * Places an edge's label where its yFiles label layout says: the model parameter is the label's
 * position along the connection as a ratio of its length (0 at the source, 1 at the target; the
 * middle when it has none).
 */
public class YFilesConnectionLocator extends ConnectionLocator {

	private final DefaultLayoutGraph graph;
	private final Edge edge;
	private final EdgeLabelLayoutImpl labelLayout;

	public YFilesConnectionLocator(Connection connection, DefaultLayoutGraph graph, Edge edge,
			EdgeLabelLayoutImpl labelLayout) {
		super(connection);
		this.graph = graph;
		this.edge = edge;
		this.labelLayout = labelLayout;
	}

	public DefaultLayoutGraph getGraph() {
		return graph;
	}

	public Edge getEdge() {
		return edge;
	}

	protected Point getLocation(PointList points) {
		Object parameter = labelLayout.getModelParameter();
		double ratio = parameter instanceof Number ? ((Number) parameter).doubleValue() : 0.5;
		return pointAt(points, ratio);
	}

	/** The point at the ratio of the polyline's length. */
	static Point pointAt(PointList points, double ratio) {
		if (points.size() == 0)
			return new Point();
		double length = 0;
		for (int i = 1; i < points.size(); i++)
			length += points.getPoint(i - 1).getDistance(points.getPoint(i));
		double rest = length * Math.max(0, Math.min(1, ratio));
		for (int i = 1; i < points.size(); i++) {
			Point a = points.getPoint(i - 1), b = points.getPoint(i);
			double d = a.getDistance(b);
			if (rest <= d && d > 0) {
				double f = rest / d;
				return new Point((int) Math.round(a.x + (b.x - a.x) * f), (int) Math.round(a.y + (b.y - a.y) * f));
			}
			rest -= d;
		}
		return points.getPoint(points.size() - 1).getCopy();
	}
}
