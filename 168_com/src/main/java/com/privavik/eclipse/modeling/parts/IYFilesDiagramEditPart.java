package com.privavik.eclipse.modeling.parts;

import java.util.HashMap;

import y.base.EdgeMap;
import y.base.NodeMap;
import y.layout.DefaultLayoutGraph;

/**
 * The edit part of a diagram laid out through a yFiles layout graph (YFilesLayoutManager): it hands
 * out the graph with its selection maps and takes back the results of the grid layout, the automatic
 * layout and the edge router.
 */
public interface IYFilesDiagramEditPart extends DiagramEditPart {

	DefaultLayoutGraph getGraph();

	NodeMap getNodeMap();

	EdgeMap getEdgeMap();

	/** True while the diagram's nodes have no size yet (a diagram freshly loaded). */
	boolean newDiagram();

	/** Gives each node the bounds the grid layout found for its figure (figure to Rectangle). */
	void applyGridLayouterResults(HashMap gridMap);

	void applyYFilesLayouterResults();

	void applyYFilesRouterResults();

	/** Sets each node to the size the automatic layout should give it. */
	void resetNodeSizes();

	/** Drops the manual routing of every edge. */
	void resetRouting();

	/** Keeps the diagram's layout once it is first laid out. */
	void saveExtensionIfRequired();
}
