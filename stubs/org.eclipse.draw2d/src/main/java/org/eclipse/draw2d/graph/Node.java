// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a node of a directed graph handed to a graph layout, with the object it stands for.
package org.eclipse.draw2d.graph;

import org.eclipse.draw2d.geometry.Insets;

public class Node {

	public Object data;
	public Subgraph parent;
	public int x, y, width = 50, height = 40;
	public int outgoingOffset = -1;
	public int incomingOffset = -1;
	private Insets padding;

	public Node() {
	}

	public Node(Object data) {
		this(data, null);
	}

	public Node(Object data, Subgraph parent) {
		this.data = data;
		this.parent = parent;
		if (parent != null) {
			parent.members.add(this);
		}
	}

	public void setPadding(Insets padding) {
		this.padding = padding;
	}

	public Insets getPadding() {
		return padding;
	}
}
