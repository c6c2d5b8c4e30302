// Stand-in for the yFiles graph layout library (served by no registry): walks over edges.
package y.base;

import java.util.List;

public class EdgeCursor {

	private final List<Edge> edges;
	private int index;

	EdgeCursor(List<Edge> edges) {
		this.edges = edges;
	}

	public boolean ok() {
		return index < edges.size();
	}

	public void next() {
		index++;
	}

	public Edge edge() {
		return edges.get(index);
	}
}
