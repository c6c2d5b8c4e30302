package com.privavik.eclipse.struts.editor.modeler.graph;

import com.privavik.eclipse.modeling.core.layout.GridLayout;
import com.privavik.eclipse.struts.editor.modeler.parts.StrutsConfigDiagramEditPart;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.CompoundDirectedGraphLayout;
import org.eclipse.draw2d.graph.Node;

/**
 * The layout of the Struts flow diagram. In layout mode 0 each node keeps the bounds its activity
 * has, and a node without any goes on a grid below the others; in any other mode (the automatic
 * layout) the nodes are laid out in layers from left to right along the transitions, their hand
 * routing is dropped, and the mode goes back to 0. Then the transitions are routed.
 */
public class StrutsGraphLayoutManager extends FreeformLayout {

	private final StrutsConfigDiagramEditPart diagram;

	private final GridLayout gridLayout;

	public StrutsGraphLayoutManager(StrutsConfigDiagramEditPart diagram) {
		this.diagram = diagram;
		gridLayout = new GridLayout(this, 40, 180, 90, 4);
	}

	public void layout(IFigure container) {
		if (diagram.getLayoutMode() == 0) {
			gridLayout.gridLayout(container, false);
			diagram.applyGridLayouterResults(gridLayout.getConstraintMap());
		} else {
			CompoundDirectedGraph graph = new CompoundDirectedGraph();
			Map map = new HashMap();
			diagram.contributeNodesToGraph(graph, null, map);
			diagram.contributeEdgesToGraph(graph, map);
			new CompoundDirectedGraphLayout().visit(graph);
			// the graph runs top down, the diagram left to right: graph x is the diagram's y
			Insets margin = container.getInsets();
			for (Iterator iter = graph.nodes.iterator(); iter.hasNext();) {
				Node n = (Node) iter.next();
				n.x += margin.top;
				n.y += margin.left;
			}
			diagram.applyGraphResults(graph, map);
			diagram.applyGraphLayouterResults();
			diagram.setLayoutMode(0);
		}
		super.layout(container);
		doRouting();
	}

	/** Hands each transition's bendpoints to the connection router. */
	public void doRouting() {
		diagram.applyRouterResults();
	}
}
