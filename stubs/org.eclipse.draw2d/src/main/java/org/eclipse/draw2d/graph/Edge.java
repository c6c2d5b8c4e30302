// Stand-in for GEF's org.eclipse.draw2d (served by no registry): an edge between two nodes of a directed graph.
package org.eclipse.draw2d.graph;

public class Edge {

	public Object data;
	public Node source;
	public Node target;

	public Edge(Node source, Node target) {
		this(null, source, target);
	}

	public Edge(Object data, Node source, Node target) {
		this.data = data;
		this.source = source;
		this.target = target;
	}
}
