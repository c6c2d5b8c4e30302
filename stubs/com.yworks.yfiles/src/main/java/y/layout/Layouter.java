// Stand-in for the yFiles graph layout library (served by no registry): what lays out a graph: places its nodes and/or routes its edges.
package y.layout;

public interface Layouter {

	/** Key of the node data provider that marks the nodes a layouter acts on. */
	Object SELECTED_NODES = "y.layout.Layouter.SELECTED_NODES"; //$NON-NLS-1$

	/** Key of the edge data provider that marks the edges a layouter acts on. */
	Object SELECTED_EDGES = "y.layout.Layouter.SELECTED_EDGES"; //$NON-NLS-1$

	boolean canLayout(LayoutGraph graph);

	void doLayout(LayoutGraph graph);
}
