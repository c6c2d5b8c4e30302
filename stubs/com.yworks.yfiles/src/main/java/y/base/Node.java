// Stand-in for the yFiles graph layout library (served by no registry): a node of a graph.
package y.base;

public class Node {

	final Graph graph;

	Node(Graph graph) {
		this.graph = graph;
	}

	public Graph getGraph() {
		return graph;
	}

	/** The edges that end at this node. */
	public EdgeCursor inEdges() {
		return graph.edgesAt(this, false);
	}

	/** The edges that start at this node. */
	public EdgeCursor outEdges() {
		return graph.edgesAt(this, true);
	}
}
