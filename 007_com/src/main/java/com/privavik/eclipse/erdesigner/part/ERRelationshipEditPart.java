package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.ERDConstants;
import com.privavik.eclipse.erdesigner.model.ERBasicModel;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.policies.ERBendpointEditPolicy;
import com.privavik.eclipse.erdesigner.policies.EntityHighlightEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MidpointLocator;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.PolylineDecoration;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

import y.base.YList;
import y.geom.YPoint;

/**
 * A relationship: a line from the foreign key table to the primary key table (arrow head there),
 * labelled with the key columns. Manhattan routing that the user has not touched follows the path
 * the edge router gave; otherwise the line runs through the relationship's own bendpoints.
 */
public class ERRelationshipEditPart extends AbstractConnectionEditPart implements PropertyChangeListener {

	private Label label;

	protected IFigure createFigure() {
		ERRelationship reln = (ERRelationship) getModel();
		PolylineConnection connection = new PolylineConnection();
		connection.setForegroundColor(ERDConstants.CONNECTION_COLOR);
		if (ERDConstants.CONNECTION_WIDTH > 0)
			connection.setLineWidth(ERDConstants.CONNECTION_WIDTH);
		connection.setTargetDecoration(new PolylineDecoration());
		label = new Label(reln.getLabel());
		if (ERDConstants.CONNECTION_FONT != null)
			label.setFont(ERDConstants.CONNECTION_FONT);
		boolean visible = reln.getSource() == null || reln.getSource().getDiagram().labelsVisible();
		label.setVisible(visible);
		connection.add(label, new MidpointLocator(connection));
		return connection;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new EntityHighlightEditPolicy());
		if (((ERRelationship) getModel()).getRoutingType() == ERRelationship.MANUAL_ROUTING)
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, new ERBendpointEditPolicy());
	}

	/** Manual routing: the line keeps the points it shows and gets bendpoint handles; Manhattan routing: none. */
	private void routingChanged() {
		if (((ERRelationship) getModel()).getRoutingType() == ERRelationship.MANUAL_ROUTING) {
			addBendpointsIfRequired();
			ERBendpointEditPolicy policy = new ERBendpointEditPolicy();
			installEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE, policy);
			policy.setSelectedState(getSelected());
		} else {
			removeEditPolicy(EditPolicy.CONNECTION_BENDPOINTS_ROLE);
		}
	}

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

	public void propertyChange(PropertyChangeEvent event) {
		if ("Labels Visible".equals(event.getPropertyName()) && event.getNewValue() instanceof Boolean) //$NON-NLS-1$
			label.setVisible(((Boolean) event.getNewValue()).booleanValue());
		else if (ERRelationship.ID_ROUTING.equals(event.getPropertyName()))
			routingChanged();
		refreshVisuals();
	}

	/** The points the line runs through. */
	private List routePoints() {
		ERRelationship reln = (ERRelationship) getModel();
		if (reln.getRoutingType() == ERRelationship.MANHATTAN_ROUTING && !reln.getTouched()) {
			List points = new ArrayList();
			YList path = reln.getAutoPath();
			if (path != null) {
				for (Object o : path)
					points.add(new AbsoluteBendpoint((int) ((YPoint) o).x, (int) ((YPoint) o).y));
			}
			return points;
		}
		return reln.getBendpoints();
	}

	public void refreshVisuals() {
		Connection connection = (Connection) getFigure();
		connection.setRoutingConstraint(routePoints());
		connection.revalidate();
	}

	/** Before routing turns manual: gives the relationship the current path as its bendpoints. */
	public void addBendpointsIfRequired() {
		ERRelationship reln = (ERRelationship) getModel();
		if (!reln.getBendpoints().isEmpty())
			return;
		YList path = reln.getAutoPath();
		if (path == null)
			return;
		List points = new ArrayList();
		for (Object o : path)
			points.add(new AbsoluteBendpoint((int) ((YPoint) o).x, (int) ((YPoint) o).y));
		reln.setTouched(true);
		reln.setBendpoints(points);
	}
}
