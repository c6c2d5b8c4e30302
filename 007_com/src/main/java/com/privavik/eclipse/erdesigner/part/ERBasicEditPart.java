package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.model.ERBasicModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Base of the ER diagram's edit parts: listens to its model object while active; a change of the
 * children, inputs or outputs refreshes them, any other change refreshes the visuals.
 */
public abstract class ERBasicEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener {

	public void activate() {
		if (isActive())
			return;
		super.activate();
		((ERBasicModel) getModel()).addPropertyChangeListener(this);
	}

	public void deactivate() {
		if (!isActive())
			return;
		((ERBasicModel) getModel()).removePropertyChangeListener(this);
		super.deactivate();
	}

	protected List getModelChildren() {
		return ((ERBasicModel) getModel()).getChildren();
	}

	protected void createEditPolicies() {
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if (ERBasicModel.CHILDREN.equals(property))
			refreshChildren();
		else if ("inputs".equals(property)) //$NON-NLS-1$
			refreshTargetConnections();
		else if ("outputs".equals(property)) //$NON-NLS-1$
			refreshSourceConnections();
		else
			refreshVisuals();
		getFigure().revalidate();
	}

	/** Adds this part as a node of the graph (inside s), keyed by the part in map. */
	public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map) {
		Node n = new Node(this, s);
		map.put(this, n);
		graph.nodes.add(n);
	}

	public void contributeEdgesToGraph(CompoundDirectedGraph graph, Map map) {
	}

	/** Takes the bounds the graph layout gave this part's node. */
	protected void applyGraphResults(CompoundDirectedGraph graph, Map map) {
		Node n = (Node) map.get(this);
		if (n != null)
			getFigure().setBounds(new Rectangle(n.x, n.y, n.width, n.height));
	}
}
