// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a list of edges.
package org.eclipse.draw2d.graph;

import java.util.ArrayList;

public class EdgeList extends ArrayList<Edge> {

	private static final long serialVersionUID = 1L;

	public Edge getEdge(int index) {
		return get(index);
	}
}
