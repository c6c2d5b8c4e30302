// Stand-in for the yFiles graph layout library (served by no registry): a stage in front of an edge router that lets it route only the edges its sphere of action names (the router itself reads the selected nodes and edges here).
package y.layout.router;

import y.layout.LayoutGraph;
import y.layout.Layouter;

public class ReducedSphereOfActionStage implements Layouter {

	private final Layouter core;

	public ReducedSphereOfActionStage(Layouter core) {
		this.core = core;
	}

	public boolean canLayout(LayoutGraph graph) {
		return core.canLayout(graph);
	}

	public void doLayout(LayoutGraph graph) {
		core.doLayout(graph);
	}
}
