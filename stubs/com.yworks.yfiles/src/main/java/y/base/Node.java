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
}
