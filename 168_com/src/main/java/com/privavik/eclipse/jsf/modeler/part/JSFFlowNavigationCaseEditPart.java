/*
 * Edit part for one navigation case edge, drawn as an arrowed polyline with an optional opaque
 * label. It switches the edge between two routing modes. Orthogonal routing takes bend points from
 * the yFiles graph path and places the label with a yFiles locator. Manual routing installs a
 * bendpoint policy and a bendpoint router and copies the model's bend points onto the figure.
 * Selecting an orthogonally routed edge copies the yFiles points into the model and flips it to
 * manual, and deselecting an untouched edge resets its routing.
 */
package com.privavik.eclipse.jsf.modeler.part;

import com.privavik.eclipse.core.vU;
import com.privavik.eclipse.jsf.core.JSFConstants;
import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.modeler.model.JSFBasicModel;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.command.JSFNavigationCaseEditingCommand;
import com.privavik.eclipse.jsf.modeler.policy.EntityHighlightEditPolicy;
import com.privavik.eclipse.jsf.modeler.policy.JSFNavigationCaseEditPolicy;
import com.privavik.eclipse.modeling.core.layout.ModelerBendpointConnectionRouter;
import com.privavik.eclipse.modeling.policy.ModelerConnectionBendpointEditPolicy;
import com.privavik.eclipse.modeling.policy.ModelerConnectionEndpointEditPolicy;
import com.privavik.eclipse.modeling.ui.YFilesConnectionLocator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ConnectionLocator;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

import y.geom.YPoint;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.EdgeLabelLayoutImpl;

public class JSFFlowNavigationCaseEditPart extends AbstractConnectionEditPart
  implements PropertyChangeListener {
	private Label label;
	private ConnectionLocator gefConnectionLocator;
	private ConnectionLocator yFilesConnectionLocator;

	/**
	 * Register for model change events.
	 */
	public void activate() {
		if (isActive())
			return;
		super.activate();
		((JSFBasicModel) getModel()).addPropertyChangeListener(this);
	}


	/**
	 * Clean up model change listeners.
	 */
	public void deactivate() {
		if (!isActive())
			return;
		super.deactivate();
		((JSFBasicModel) getModel()).removePropertyChangeListener(this);
	}


	/**
	 * Handle model changes to modify colour scheme/highlight.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		String property = evt.getPropertyName();
		// Each appearance property name re-reads its colour, font or width from JSFCore, so the
		// shown edge follows changes to those settings.
		if ("Connection Width".equals(property))
			((PolylineConnection) getFigure()).setLineWidth(JSFConstants.CONNECTION_WIDTH);
		else if ("Connection Color".equals(property))
			getFigure().setForegroundColor(
					JSFCore.getDefault().getColor("Connection Color"));
		else if ("Connection Font".equals(property)) {
			if (label != null) {
				label.setFont(JSFCore.getDefault().getFont("Connection Font"));
				label.repaint();
				// A font change alters the label's preferred size, so the yFiles label box is
				// resized to match it.
				fixLabelSize(((JSFFlowNavigationCase)getModel()).getEdgeLabel());
			}
		}
		else if ("routing".equals(property)){
			// An event whose old and new routing types are equal is ignored, so the policy and
			// router are not rebuilt needlessly.
			if(evt.getOldValue().equals(evt.getNewValue()))
				return;
			Connection connection = (Connection)getFigure();
			if (((Integer)evt.getNewValue()).intValue() == JSFFlowNavigationCase.ORTHOGONAL_ROUTING) {
				// Installing null under the bendpoint role removes the manual bendpoint policy, so
				// the yFiles route cannot be dragged.
				installEditPolicy("Connection Bendpoint Policy", null);
				ConnectionLayer cLayer = (ConnectionLayer)getLayer(LayerConstants.CONNECTION_LAYER);
				//reconnect figure to router from cLayer
				connection.setConnectionRouter(cLayer.getConnectionRouter());
				//ensure label is using YFiles locator
				if (label != null)
					connection.setConstraint(label, getYFilesConnectionLocator(connection));
				// Replaces the manual bend points left on the figure with the current yFiles path.
				applyYFilesRouterResults();
			} else {
				installEditPolicy("Connection Bendpoint Policy", new ModelerConnectionBendpointEditPolicy());
				JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)getModel();
				connection.setConnectionRouter(new ModelerBendpointConnectionRouter(navCase.getSource()
						.getDiagram().getGraph(), navCase.getEdge()));
				// The label moves to the midpoint GEF locator only for a touched case; an
				// untouched one keeps its yFiles placement.
				if (label != null && navCase.getTouched())
					connection.setConstraint(label, getGEFConnectionLocator(connection));
				refreshBendpoints();
			}
		}
		else if ("bendpoint".equals(property))
			refreshBendpoints();
	}


	/**
	 * Create the main edge figure.
	 */
	protected IFigure createFigure() {
		PolylineConnection connection = (PolylineConnection) super.createFigure();
		JSFFlowNavigationCase model = (JSFFlowNavigationCase) getModel();
		connection.setTargetDecoration(new PolygonDecoration());
		connection.setForegroundColor(JSFCore.getDefault().getColor("Connection Color"));
		connection.setLineWidth(JSFConstants.CONNECTION_WIDTH);
		String labelString = model.getLabel();
		if ( labelString != null ) {
			label = new Label(labelString);
			label.setFont(JSFCore.getDefault().getFont("Connection Font"));
			label.setOpaque(true);
			// The label is placed by the yFiles locator from the start, bound to this edge and its
			// edge label layout.
			connection.add(label, getYFilesConnectionLocator(connection));
		}
		// Called even without a label, so the yFiles edge label box is zeroed and the layout
		// reserves no room for it.
		fixLabelSize(model.getEdgeLabel());
		return connection;
	}

	/** 
	 * Make sure that label size matches actual.
	 */
	private void fixLabelSize(EdgeLabelLayoutImpl labelLayout) {
		if(label != null){
			Dimension labelSize = label.getPreferredSize();
			// The box sits at 0,0 and only its width and height come from the label; for example,
			// a 60x15 label gives a 60 by 15 box.
			labelLayout.setBox(new YRectangle(0, 0, labelSize.width, labelSize.height));
		} else
			labelLayout.setBox(new YRectangle(0, 0, 0, 0));
	}

	/**
	 * Add UI behaviour policies to the edge.
	 */
	protected void createEditPolicies() {
		//highlighting
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new EntityHighlightEditPolicy());
		//trigger routing constraint change from modified routing status
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)getModel();
		// A case that is already manual when created replays a synthetic orthogonal-to-manual
		// routing event, so the bendpoint policy, router and label locator are set up as if the
		// user had switched it.
		if (navCase.getRoutingType() == JSFFlowNavigationCase.MANUAL_ROUTING) {
			PropertyChangeEvent event = new PropertyChangeEvent(navCase, "routing",
					new Integer(JSFFlowNavigationCase.ORTHOGONAL_ROUTING), new Integer(
					JSFFlowNavigationCase.MANUAL_ROUTING));
			propertyChange(event);
		}
		//deletion and reconnection
		installEditPolicy(EditPolicy.CONNECTION_ROLE, new JSFNavigationCaseEditPolicy());
		//provide custom endpoint behaviour
		installEditPolicy("Connection Endpoint Policy", new ModelerConnectionEndpointEditPolicy());
	}

	/**
	 * Alter the edge's accumulated route upon manual modification by user.
	 */
	protected void refreshBendpoints() {
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase) getModel();
		if(navCase.getRoutingType() != JSFFlowNavigationCase.MANUAL_ROUTING)
			return;
		List modelConstraints = navCase.getBendpoints();
		List figureConstraints = new ArrayList();
		for (int i = 0; i < modelConstraints.size(); i++) {
			// Model points are copied into a fresh list, so the figure is not handed the model's
			// own list.
			AbsoluteBendpoint aBP = (AbsoluteBendpoint) modelConstraints.get(i);
			figureConstraints.add(aBP);
		}
		getConnectionFigure().setRoutingConstraint(figureConstraints);
	}

	/**
	 * Sync up the effects of building the layered graph into the app's accumulated route.
	 */
	public void applyYFilesRouterResults() {
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase) getModel();
		// Only orthogonal edges take the yFiles route; manual edges keep their own bend points.
		if(navCase.getRoutingType() != JSFFlowNavigationCase.ORTHOGONAL_ROUTING)
			return;
		YPointPath path = navCase.getSource().getDiagram().getGraph().getPath(navCase.getEdge());
		if (path != null) {
			List bends = new ArrayList();
			//transfer yfiles bendpoints into GEF
			Iterator iter = path.iterator();
			while (iter.hasNext()) {
				YPoint point = (YPoint) iter.next();
				// yFiles coordinates are doubles and are truncated to ints; for example, 12.9
				// becomes 12.
				bends.add (new AbsoluteBendpoint((int)point.x, (int)point.y));
			}
			getConnectionFigure().setRoutingConstraint(bends);
		} else
			getConnectionFigure().setRoutingConstraint(Collections.EMPTY_LIST);
	}

	/**
	 * Override to provide custom edge highlight.
	 */
	public void setSelected(int value) {
		super.setSelected(value);
		setSelectedColor(value);
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)getModel();
		if(value != 0){
			//we entered selection mode from user takeover
			if(navCase.getRoutingType() == JSFFlowNavigationCase.ORTHOGONAL_ROUTING){
				//generate model change from layout based on applied manual selection
				addBendpointsIfRequired(navCase);
				//switch to manual constraints
				navCase.setRoutingType(JSFFlowNavigationCase.MANUAL_ROUTING);
			}
		} else {
			// On deselection, an edge the user never touched has its routing reset.
			if(!navCase.getTouched())
				navCase.resetRouting();
		}
	}

	/**
	 * Add to the key edge route information from the layered graph into the app's accumulated route.
	 */
	public void addBendpointsIfRequired(JSFFlowNavigationCase navCase){
		List modelConstraints = navCase.getBendpoints();
		// Points are added only when the model list is empty, so bend points already placed are
		// kept; the list returned by getBendpoints is changed in place.
		if(modelConstraints.size() == 0) {
			YPointPath path = navCase.getSource().getDiagram().getGraph().getPoints(navCase.getEdge());
			if(path != null){
				YPoint[] pointArray = path.toArray();
				for(int i = 0; i < pointArray.length; i++){
					YPoint point =  pointArray[i];
					modelConstraints.add(new AbsoluteBendpoint((int)point.x, (int)point.y));
				}
			}
		}
	}


	protected void setSelectedColor(int value) {
		JSFFlowNavigationCase connection = ((JSFFlowNavigationCase) getModel());
		// Selection highlights both end views and draws the edge in the selected colour, one pixel
		// wider; deselection undoes each of these steps.
		if (value != 0) {
			connection.getSource().highlight();
			connection.getTarget().highlight();
			getFigure().setForegroundColor(
					JSFCore.getDefault().getColor("Selected Connection Color"));
			((PolylineConnection) getFigure()).setLineWidth(JSFConstants.CONNECTION_WIDTH + 1);
		} else {
			connection.getSource().unhighlight();
			connection.getTarget().unhighlight();
			getFigure().setForegroundColor(JSFCore.getDefault().getColor("Connection Color"));
			((PolylineConnection) getFigure()).setLineWidth(JSFConstants.CONNECTION_WIDTH);
		}
	}


	/**
	 * Handle double-click on an edge.
	 */
	public void performRequest(Request req) {
		super.performRequest(req);
		// Only a REQ_OPEN request, i.e. a double-click, opens the editing command, after the
		// superclass has handled the request.
		if (req.getType() != RequestConstants.REQ_OPEN)
			return;
		vU.A__111164asdfae2342fa(true);
		new JSFNavigationCaseEditingCommand((JSFFlowNavigationCase) getModel()).execute();
	}

	private ConnectionLocator getYFilesConnectionLocator(Connection connection) {
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase) getModel();
		// Both locators are built lazily and cached, so later calls reuse the connection passed in
		// on the first call.
		if (yFilesConnectionLocator == null) {
			yFilesConnectionLocator = new YFilesConnectionLocator(
					connection,
					navCase.getSource().getDiagram().getGraph(),
					navCase.getEdge(),
					navCase.getEdgeLabel());
		}
		return yFilesConnectionLocator;
	}

	private ConnectionLocator getGEFConnectionLocator(Connection connection) {
		if (gefConnectionLocator == null)
			gefConnectionLocator = new ConnectionLocator(connection, ConnectionLocator.MIDDLE);
		return gefConnectionLocator;
	}
}
