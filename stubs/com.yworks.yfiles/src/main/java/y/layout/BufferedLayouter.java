// Stand-in for the yFiles graph layout library (served by no registry): runs a layouter and hands its results to the graph (this stand-in lays out the graph in place).
package y.layout;

public class BufferedLayouter implements Layouter {

	private final Layouter core;

	public BufferedLayouter(Layouter core) {
		this.core = core;
	}

	public boolean canLayout(LayoutGraph graph) {
		return core.canLayout(graph);
	}

	public void doLayout(LayoutGraph graph) {
		if (core.canLayout(graph)) {
			core.doLayout(graph);
		}
	}
}
