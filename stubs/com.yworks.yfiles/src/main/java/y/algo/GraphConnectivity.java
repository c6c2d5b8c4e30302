// Stand-in for the yFiles graph layout library (served by no registry): connectivity of a graph, edge directions left aside.
package y.algo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import y.base.Edge;
import y.base.Graph;
import y.base.Node;

public class GraphConnectivity {

	/** Joins the graph's connected components with one new edge each, from the first node of the first; returns the new edges. */
	public static List<Edge> makeConnected(Graph graph) {
		Node[] nodes = graph.getNodeArray();
		Map<Node, Node> parent = new HashMap<Node, Node>();
		for (Node n : nodes)
			parent.put(n, n);
		for (Edge e : graph.getEdgeArray()) {
			if (parent.containsKey(e.source()) && parent.containsKey(e.target()))
				parent.put(find(parent, e.source()), find(parent, e.target()));
		}
		List<Edge> added = new ArrayList<Edge>();
		for (int i = 1; i < nodes.length; i++) {
			Node a = find(parent, nodes[0]), b = find(parent, nodes[i]);
			if (a != b) {
				added.add(graph.createEdge(nodes[0], nodes[i]));
				parent.put(b, a);
			}
		}
		return added;
	}

	private static Node find(Map<Node, Node> parent, Node n) {
		while (parent.get(n) != n)
			n = parent.get(n);
		return n;
	}
}
