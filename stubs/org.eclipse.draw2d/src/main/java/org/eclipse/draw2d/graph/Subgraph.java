// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a node that holds other nodes.
package org.eclipse.draw2d.graph;

import org.eclipse.draw2d.geometry.Insets;

public class Subgraph extends Node {

	public NodeList members = new NodeList();
	public Insets innerPadding = new Insets();

	public Subgraph(Object data) {
		this(data, null);
	}

	public Subgraph(Object data, Subgraph parent) {
		super(data, parent);
	}
}
