// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the nodes and edges handed to a graph layout.
package org.eclipse.draw2d.graph;

public class DirectedGraph {

	public NodeList nodes = new NodeList();
	public EdgeList edges = new EdgeList();
}
