// Stand-in for the yFiles graph layout library (served by no registry): a directed edge between two nodes.
package y.base;

public class Edge {

	private final Node source;
	private final Node target;

	Edge(Node source, Node target) {
		this.source = source;
		this.target = target;
	}

	public Node source() {
		return source;
	}

	public Node target() {
		return target;
	}
}
