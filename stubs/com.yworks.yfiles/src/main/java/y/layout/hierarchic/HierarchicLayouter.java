// Stand-in for the yFiles graph layout library (served by no registry): a layered layout: each node goes one layer below the lowest node with an edge into it (edges that close a cycle
// are left out), the layers run top to bottom, the nodes of a layer left to right; then the edges are routed orthogonally.
package y.layout.hierarchic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import y.base.Edge;
import y.base.Node;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.router.OrthogonalEdgeRouter;

public class HierarchicLayouter implements Layouter {

	private double minimalEdgeDistance = 10;
	private double minimalLayerDistance = 20;
	private double minimalNodeDistance = 20;
	private byte routingStyle;
	private boolean componentLayouterEnabled = true;

	public void setMinimalEdgeDistance(double d) {
		minimalEdgeDistance = d;
	}

	public void setMinimalLayerDistance(double d) {
		minimalLayerDistance = d;
	}

	public void setMinimalNodeDistance(double d) {
		minimalNodeDistance = d;
	}

	public void setRoutingStyle(byte style) {
		routingStyle = style;
	}

	public byte getRoutingStyle() {
		return routingStyle;
	}

	public void setComponentLayouterEnabled(boolean enabled) {
		componentLayouterEnabled = enabled;
	}

	public boolean isComponentLayouterEnabled() {
		return componentLayouterEnabled;
	}

	public boolean canLayout(LayoutGraph graph) {
		return true;
	}

	public void doLayout(LayoutGraph graph) {
		Node[] nodes = graph.getNodeArray();
		Map<Node, List<Node>> out = new HashMap<Node, List<Node>>();
		for (Node n : nodes)
			out.put(n, new ArrayList<Node>());
		for (Edge e : graph.getEdgeArray()) {
			if (e.source() != e.target() && out.containsKey(e.source()) && out.containsKey(e.target()))
				out.get(e.source()).add(e.target());
		}
		// depth-first order; an edge to a node still on the stack closes a cycle and is dropped
		Map<Node, Integer> layer = new HashMap<Node, Integer>();
		List<Node> order = new ArrayList<Node>();
		Set<Node> onStack = new HashSet<Node>();
		Set<Node> seen = new HashSet<Node>();
		Map<Node, List<Node>> acyclic = new HashMap<Node, List<Node>>();
		for (Node n : nodes)
			acyclic.put(n, new ArrayList<Node>());
		for (Node n : nodes)
			visit(n, out, acyclic, seen, onStack, order);
		for (int i = order.size() - 1; i >= 0; i--) {
			Node n = order.get(i);
			if (!layer.containsKey(n))
				layer.put(n, 0);
			for (Node m : acyclic.get(n)) {
				int l = layer.get(n) + 1;
				if (!layer.containsKey(m) || layer.get(m) < l)
					layer.put(m, l);
			}
		}
		List<List<Node>> layers = new ArrayList<List<Node>>();
		for (Node n : nodes) {
			int l = layer.get(n);
			while (layers.size() <= l)
				layers.add(new ArrayList<Node>());
			layers.get(l).add(n);
		}
		double y = 0;
		for (List<Node> row : layers) {
			double x = 0, height = 0;
			for (Node n : row) {
				graph.setLocation(n, x, y);
				x += graph.getWidth(n) + minimalNodeDistance;
				height = Math.max(height, graph.getHeight(n));
			}
			y += height + minimalLayerDistance;
		}
		OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
		router.setMinimumDistance((int) minimalEdgeDistance);
		router.doLayout(graph);
	}

	private void visit(Node n, Map<Node, List<Node>> out, Map<Node, List<Node>> acyclic, Set<Node> seen,
			Set<Node> onStack, List<Node> order) {
		if (!seen.add(n))
			return;
		onStack.add(n);
		for (Node m : out.get(n)) {
			if (onStack.contains(m))
				continue;
			acyclic.get(n).add(m);
			visit(m, out, acyclic, seen, onStack, order);
		}
		onStack.remove(n);
		order.add(n);
	}
}
