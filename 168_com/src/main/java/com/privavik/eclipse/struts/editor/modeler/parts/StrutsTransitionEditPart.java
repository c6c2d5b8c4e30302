package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.core.StrutsConstants;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsTransition;
import com.privavik.eclipse.struts.editor.modeler.policies.EntityHighlightEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConfigDiagramComponentEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsTransitionBendpointEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;

/**
 * A transition of the flow diagram: an arrow from its source node to its target, labelled with the
 * local forward's name, routed through its bendpoints. An input transition (type 2: an action's
 * input page) is drawn grey.
 */
public class StrutsTransitionEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	private Label label;

	private StrutsTransition getTransition() {
		return (StrutsTransition) getModel();
	}

	protected IFigure createFigure() {
		PolylineConnection connection = new PolylineConnection();
		connection.setTargetDecoration(new PolygonDecoration());
		label = new Label(getTransition().getLabel());
		connection.add(label, new StrutsConnectionLocator(connection));
		updateLook(connection);
		return connection;
	}

	private void updateLook(PolylineConnection connection) {
		connection.setLineWidth(StrutsConstants.CONNECTION_WIDTH);
		connection.setForegroundColor(getTransition().getType() == 2 ? ColorConstants.gray : StrutsConstants.CONNECTION_COLOR);
		label.setFont(StrutsConstants.connectionFont);
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new StrutsConfigDiagramComponentEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new StrutsTransitionBendpointEditPolicy());
		installEditPolicy(EditPolicy.CONNECTION_ENDPOINTS_ROLE, new ConnectionEndpointEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new EntityHighlightEditPolicy());
	}

	public void activate() {
		super.activate();
		getTransition().addPropertyChangeListener(this);
	}

	public void deactivate() {
		getTransition().removePropertyChangeListener(this);
		super.deactivate();
	}

	protected void refreshVisuals() {
		refreshBendpoints();
	}

	/** The router takes the transition's bendpoints as the connection's constraint. */
	public void refreshBendpoints() {
		getConnectionFigure().setRoutingConstraint(new ArrayList(getTransition().getBendpoints()));
	}

	public void propertyChange(PropertyChangeEvent event) {
		String prop = event.getPropertyName();
		if (StrutsTransition.BENDPOINT.equals(prop))
			refreshBendpoints();
		else if (prop.startsWith("Connection")) //$NON-NLS-1$ the connection font, colour and width preferences
			updateLook((PolylineConnection) getFigure());
		getFigure().revalidate();
	}

	/** The transition's edge in the layout graph, between the nodes of its two ends. */
	public void contributeToGraph(CompoundDirectedGraph graph, Map map) {
		Node source = (Node) map.get(getSource());
		Node target = (Node) map.get(getTarget());
		if (source == null || target == null)
			return;
		Edge edge = new Edge(this, source, target);
		graph.edges.add(edge);
		map.put(this, edge);
	}
}
