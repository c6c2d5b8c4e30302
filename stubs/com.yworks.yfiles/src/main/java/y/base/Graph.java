// Stand-in for the yFiles graph layout library (served by no registry): a directed graph; edges can be hidden and put back.
package y.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Graph {

	private final List<Node> nodes = new ArrayList<Node>();
	private final List<Edge> edges = new ArrayList<Edge>();
	private final Map<Object, DataProvider> dataProviders = new HashMap<Object, DataProvider>();

	public Node createNode() {
		Node node = new Node(this);
		nodes.add(node);
		return node;
	}

	public Edge createEdge(Node source, Node target) {
		Edge edge = new Edge(source, target);
		edges.add(edge);
		return edge;
	}

	/** Removes the node and the edges at it. */
	public void removeNode(Node node) {
		nodes.remove(node);
		for (Edge edge : getEdgeArray()) {
			if (edge.source() == node || edge.target() == node) {
				removeEdge(edge);
			}
		}
	}

	public void removeEdge(Edge edge) {
		edges.remove(edge);
	}

	/** Puts back an edge that removeEdge took out. */
	public void reInsertEdge(Edge edge) {
		if (!edges.contains(edge)) {
			edges.add(edge);
		}
	}

	public boolean contains(Node node) {
		return nodes.contains(node);
	}

	public boolean contains(Edge edge) {
		return edges.contains(edge);
	}

	public int nodeCount() {
		return nodes.size();
	}

	public int edgeCount() {
		return edges.size();
	}

	public EdgeCursor edges() {
		return new EdgeCursor(new ArrayList<Edge>(edges));
	}

	public Node[] getNodeArray() {
		return nodes.toArray(new Node[0]);
	}

	public Edge[] getEdgeArray() {
		return edges.toArray(new Edge[0]);
	}

	public NodeMap createNodeMap() {
		return new NodeMap();
	}

	public EdgeMap createEdgeMap() {
		return new EdgeMap();
	}

	public void addDataProvider(Object key, DataProvider provider) {
		dataProviders.put(key, provider);
	}

	public DataProvider getDataProvider(Object key) {
		return dataProviders.get(key);
	}

	/** The edges of this graph that start (out) or end (not out) at the node. */
	EdgeCursor edgesAt(Node node, boolean out) {
		List<Edge> at = new ArrayList<Edge>();
		for (Edge edge : edges) {
			if ((out ? edge.source() : edge.target()) == node) {
				at.add(edge);
			}
		}
		return new EdgeCursor(at);
	}
}
