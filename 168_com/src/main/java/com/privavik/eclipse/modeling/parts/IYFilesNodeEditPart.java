package com.privavik.eclipse.modeling.parts;

import java.util.HashMap;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

import y.layout.DefaultLayoutGraph;

/**
 * The edit part of a node of a diagram laid out through a yFiles layout graph.
 */
public interface IYFilesNodeEditPart extends GraphicalEditPart {

	void applyGridResults(HashMap gridMap);

	void applyYFilesLayouterResults();

	void applyYFilesRouterResults();

	/** Puts the saved automatic paths of the node's outgoing edges back into the graph; false when one has none. */
	boolean restoreAutoRoutingData(DefaultLayoutGraph yGraph);

	/** Hands the connection back to the automatic routing, from its current route. */
	void resetRouting(AbstractConnectionEditPart connection);
}
