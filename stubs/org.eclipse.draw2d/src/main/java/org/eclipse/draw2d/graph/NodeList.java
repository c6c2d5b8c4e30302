// Stand-in for GEF's org.eclipse.draw2d (served by no registry): a list of nodes.
package org.eclipse.draw2d.graph;

import java.util.ArrayList;

public class NodeList extends ArrayList<Node> {

	private static final long serialVersionUID = 1L;

	public Node getNode(int index) {
		return get(index);
	}
}
