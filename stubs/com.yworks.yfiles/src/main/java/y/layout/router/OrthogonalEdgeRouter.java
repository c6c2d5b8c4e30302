// Stand-in for the yFiles graph layout library (served by no registry): routes edges with horizontal and vertical segments between the borders of their nodes; the nodes stay where they are.
package y.layout.router;

import y.base.DataProvider;
import y.base.Edge;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;

public class OrthogonalEdgeRouter implements Layouter {

	/** Sphere of action: route all edges. */
	public static final byte ROUTE_ALL_EDGES = 0;
	/** Sphere of action: route the edges marked in Layouter.SELECTED_EDGES. */
	public static final byte ROUTE_SELECTED_EDGES = 2;
	/** Sphere of action: route the edges at the nodes marked in Layouter.SELECTED_NODES. */
	public static final byte ROUTE_EDGES_AT_SELECTED_NODES = 4;

	private byte sphereOfAction = ROUTE_ALL_EDGES;
	private int minimumDistance = 10;
	private int minimumDistanceToNode = 10;
	private boolean localCrossingMinimization;
	private byte routingStyle;

	public void setSphereOfAction(byte sphere) {
		sphereOfAction = sphere;
	}

	public byte getSphereOfAction() {
		return sphereOfAction;
	}

	public void setMinimumDistance(int distance) {
		minimumDistance = distance;
	}

	public void setMinimumDistanceToNode(int distance) {
		minimumDistanceToNode = distance;
	}

	public int getMinimumDistanceToNode() {
		return minimumDistanceToNode;
	}

	public void setLocalCrossingMinimizationEnabled(boolean enabled) {
		localCrossingMinimization = enabled;
	}

	public boolean isLocalCrossingMinimizationEnabled() {
		return localCrossingMinimization;
	}

	public void setRoutingStyle(byte style) {
		routingStyle = style;
	}

	public byte getRoutingStyle() {
		return routingStyle;
	}

	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	public void doLayout(LayoutGraph graph) {
		DataProvider selectedEdges = graph.getDataProvider(SELECTED_EDGES);
		DataProvider selectedNodes = graph.getDataProvider(SELECTED_NODES);
		Edge[] edges = graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			Edge edge = edges[i];
			if (sphereOfAction == ROUTE_SELECTED_EDGES && (selectedEdges == null || !selectedEdges.getBool(edge)))
				continue;
			if (sphereOfAction == ROUTE_EDGES_AT_SELECTED_NODES && (selectedNodes == null
					|| !(selectedNodes.getBool(edge.source()) || selectedNodes.getBool(edge.target()))))
				continue;
			// edges between the same two nodes are spread apart by the minimum distance
			graph.setPath(edge, route(graph, edge, (i % 3 - 1) * minimumDistance / 3));
		}
	}

	/**
	 * Leaves the source at the side that faces the target: when the boxes overlap horizontally the path runs
	 * vertically with one horizontal jog half-way, else horizontally with one vertical jog half-way.
	 */
	YList route(LayoutGraph graph, Edge edge, int spread) {
		YPoint s = graph.getLocation(edge.source());
		YPoint t = graph.getLocation(edge.target());
		double sw = graph.getWidth(edge.source()), sh = graph.getHeight(edge.source());
		double tw = graph.getWidth(edge.target()), th = graph.getHeight(edge.target());
		double scx = s.x + sw / 2, scy = s.y + sh / 2, tcx = t.x + tw / 2, tcy = t.y + th / 2;
		YList path = new YList();
		boolean vertical = s.x < t.x + tw && t.x < s.x + sw;
		if (vertical) {
			boolean down = tcy > scy;
			double y1 = down ? s.y + sh : s.y;
			double y2 = down ? t.y : t.y + th;
			double mid = (y1 + y2) / 2 + spread;
			path.add(new YPoint(scx, y1));
			path.add(new YPoint(scx, mid));
			path.add(new YPoint(tcx, mid));
			path.add(new YPoint(tcx, y2));
		} else {
			boolean right = tcx > scx;
			double x1 = right ? s.x + sw : s.x;
			double x2 = right ? t.x : t.x + tw;
			double mid = (x1 + x2) / 2 + spread;
			path.add(new YPoint(x1, scy));
			path.add(new YPoint(mid, scy));
			path.add(new YPoint(mid, tcy));
			path.add(new YPoint(x2, tcy));
		}
		return path;
	}
}
