// Stand-in for GEF's org.eclipse.draw2d (served by no registry): the layered layout of a graph whose nodes may be
// subgraphs: the plain nodes are laid out together, then each subgraph takes the bounds of its members with its padding.
package org.eclipse.draw2d.graph;

import org.eclipse.draw2d.geometry.Insets;

public class CompoundDirectedGraphLayout extends DirectedGraphLayout {

	public void visit(DirectedGraph graph) {
		super.visit(graph);
		for (Node n : graph.nodes)
			if (n instanceof Subgraph && n.parent == null)
				enclose((Subgraph) n);
	}

	private void enclose(Subgraph s) {
		int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = Integer.MIN_VALUE, bottom = Integer.MIN_VALUE;
		for (Node m : s.members) {
			if (m instanceof Subgraph)
				enclose((Subgraph) m);
			left = Math.min(left, m.x);
			top = Math.min(top, m.y);
			right = Math.max(right, m.x + m.width);
			bottom = Math.max(bottom, m.y + m.height);
		}
		if (s.members.isEmpty())
			return;
		Insets pad = s.innerPadding == null ? new Insets() : s.innerPadding;
		s.x = left - pad.left;
		s.y = top - pad.top;
		s.width = right - left + pad.left + pad.right;
		s.height = bottom - top + pad.top + pad.bottom;
	}
}
