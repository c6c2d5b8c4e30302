package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.GraphicalEditPart;

/**
 * A node of the flow diagram (an action, forward action, global forward or page): a box with the
 * node's title label over its details, at the bounds its activity keeps.
 */
public class StrutsResizableNodeEditPart extends StrutsActivityEditPart {

	protected IFigure createFigure() {
		Figure figure = new Figure();
		ToolbarLayout layout = new ToolbarLayout(false);
		layout.setStretchMinorAxis(true);
		figure.setLayoutManager(layout);
		figure.setBorder(new LineBorder(1));
		figure.setBackgroundColor(ColorConstants.white);
		figure.setOpaque(true);
		return figure;
	}

	/** The title label and the details. */
	protected List getModelChildren() {
		return ((StrutsActivity) getModel()).getModelChildren();
	}

	private StrutsActivity getActivity() {
		return (StrutsActivity) getModel();
	}

	/** The node's place in the diagram is its activity's bounds (its preferred size where it has none). */
	protected void refreshVisuals() {
		StrutsActivity activity = getActivity();
		if (activity.getLocation() == null)
			return;
		Dimension size = activity.getSize() == null ? new Dimension(-1, -1) : activity.getSize();
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), new Rectangle(activity.getLocation(), size));
	}

	public void propertyChange(PropertyChangeEvent event) {
		String prop = event.getPropertyName();
		if (StrutsActivity.BOUNDS.equals(prop) || StrutsActivity.LOCATION.equals(prop) || StrutsActivity.SIZE.equals(prop))
			refreshVisuals();
		super.propertyChange(event);
	}

	/** The node in the layout graph, with the axes swapped (the graph is laid out top down, the diagram left to right). */
	public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map) {
		Node n = new Node(this, s);
		Dimension size = getActivity().getSize() != null ? getActivity().getSize() : getFigure().getPreferredSize();
		n.width = size.height;
		n.height = size.width;
		graph.nodes.add(n);
		map.put(this, n);
	}

	/** The node's outgoing transitions; its children are its title and details, not activities. */
	public void contributeEdgesToGraph(CompoundDirectedGraph graph, Map map) {
		for (Iterator iter = getSourceConnections().iterator(); iter.hasNext();)
			((StrutsTransitionEditPart) iter.next()).contributeToGraph(graph, map);
	}

	int getAnchorOffset() {
		return 0;
	}

	/** Takes the bounds the grid layout gave the node's figure. */
	public void applyGridLayouterResults(HashMap gridMap) {
		Rectangle r = (Rectangle) gridMap.get(getFigure());
		if (r != null)
			getActivity().setBounds(r.getLocation(), r.getSize());
	}

	/** After the automatic layout moved the node: its hand-made routing no longer fits, so it is dropped. */
	public void applyGraphLayouterResults() {
		getActivity().resetRouting();
	}

	/** Hands the bendpoints of the node's outgoing transitions to the router. */
	public void applyRouterResults() {
		for (Iterator iter = getSourceConnections().iterator(); iter.hasNext();)
			((StrutsTransitionEditPart) iter.next()).refreshBendpoints();
	}
}
