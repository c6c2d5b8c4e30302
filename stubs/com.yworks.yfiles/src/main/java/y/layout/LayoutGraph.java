// Stand-in for the yFiles graph layout library (served by no registry): a graph whose nodes have a box (top-left location and size) and whose edges have a path of points.
package y.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.geom.YDimension;

import y.base.Edge;
import y.base.Node;
import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;

public class LayoutGraph extends y.base.Graph {

	private final Map<Node, double[]> boxes = new HashMap<Node, double[]>();
	private final Map<Edge, YList> paths = new HashMap<Edge, YList>();

	private double[] box(Node node) {
		double[] b = boxes.get(node);
		if (b == null) {
			b = new double[] { 0, 0, 30, 30 };
			boxes.put(node, b);
		}
		return b;
	}

	public void setLocation(Node node, double x, double y) {
		double[] b = box(node);
		b[0] = x;
		b[1] = y;
	}

	public void setSize(Node node, double width, double height) {
		double[] b = box(node);
		b[2] = width;
		b[3] = height;
	}

	/** The top-left corner of the node's box. */
	public YPoint getLocation(Node node) {
		double[] b = box(node);
		return new YPoint(b[0], b[1]);
	}

	public double getWidth(Node node) {
		return box(node)[2];
	}

	public double getHeight(Node node) {
		return box(node)[3];
	}

	public YPoint getCenter(Node node) {
		double[] b = box(node);
		return new YPoint(b[0] + b[2] / 2, b[1] + b[3] / 2);
	}

	/** The edge's path; with no path set, the straight line between the node centres. */
	public YPointPath getPath(Edge edge) {
		YList path = paths.get(edge);
		if (path == null) {
			path = new YList();
			path.add(getCenter(edge.source()));
			path.add(getCenter(edge.target()));
		}
		return new YPointPath(path);
	}

	/** Sets the edge's path: a list of YPoint, from the source end to the target end. */
	public void setPath(Edge edge, YList points) {
		paths.put(edge, new YList(points));
	}

	/** The path of the edge as a list of YPoint (a copy), or null when none was set. */
	public YList getPathList(Edge edge) {
		YList path = paths.get(edge);
		return path == null ? null : new YList(path);
	}

	private final Map<Edge, EdgeLabelLayout[]> labels = new HashMap<Edge, EdgeLabelLayout[]>();

	/** The label boxes of an edge (placed by their label model). */
	public void setLabelLayout(Edge edge, EdgeLabelLayout[] layout) {
		labels.put(edge, layout);
	}

	public EdgeLabelLayout[] getEdgeLabelLayout(Edge edge) {
		EdgeLabelLayout[] layout = labels.get(edge);
		return layout != null ? layout : new EdgeLabelLayout[0];
	}

	public YDimension getSize(Node node) {
		double[] b = box(node);
		return new YDimension(b[2], b[3]);
	}

	/** The path's points between its two ends (the bends). */
	public YPointPath getPoints(Edge edge) {
		YPoint[] path = getPath(edge).toArray();
		List<YPoint> bends = new ArrayList<YPoint>();
		for (int i = 1; i < path.length - 1; i++) {
			bends.add(path[i]);
		}
		return new YPointPath(bends);
	}

	/** Where the edge leaves its source node (the first point of its path). */
	public YPoint getSourcePointAbs(Edge edge) {
		return getPath(edge).getFirst();
	}

	/** Where the edge meets its target node (the last point of its path). */
	public YPoint getTargetPointAbs(Edge edge) {
		return getPath(edge).getLast();
	}

	public void setSourcePointAbs(Edge edge, YPoint point) {
		setEnd(edge, point, true);
	}

	public void setTargetPointAbs(Edge edge, YPoint point) {
		setEnd(edge, point, false);
	}

	private void setEnd(Edge edge, YPoint point, boolean source) {
		YPoint[] path = getPath(edge).toArray();
		path[source ? 0 : path.length - 1] = point;
		YList list = new YList();
		for (YPoint p : path) {
			list.add(p);
		}
		setPath(edge, list);
	}
}
