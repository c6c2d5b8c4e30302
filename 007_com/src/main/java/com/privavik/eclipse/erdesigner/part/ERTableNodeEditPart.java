package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.ERDConstants;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.erdesigner.policies.ERDiagramComponentEditPolicy;
import com.privavik.eclipse.erdesigner.policies.EntityHighlightEditPolicy;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.RectangleFigure;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;

import y.base.YList;
import y.geom.YPoint;
import y.geom.YPointPath;

/**
 * A table of the diagram: a box with the title row and (when expanded) the column rows. Its
 * relationships start (foreign key side) and end (primary key side) on its border.
 */
public class ERTableNodeEditPart extends ERBasicEditPart implements NodeEditPart {

	protected IFigure createFigure() {
		RectangleFigure figure = new RectangleFigure();
		ToolbarLayout layout = new ToolbarLayout(false);
		layout.setStretchMinorAxis(true);
		figure.setLayoutManager(layout);
		figure.setBackgroundColor(ERDConstants.DETAIL_COLOR);
		figure.setForegroundColor(ColorConstants.black);
		return figure;
	}

	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ERDiagramComponentEditPolicy());
		installEditPolicy(EditPolicy.SELECTION_FEEDBACK_ROLE, new EntityHighlightEditPolicy());
	}

	private ERTableNode getTable() {
		return (ERTableNode) getModel();
	}

	protected List getModelSourceConnections() {
		return getTable().getOutgoingTransitions();
	}

	protected List getModelTargetConnections() {
		return getTable().getIncomingTransitions();
	}

	/** Places the table at its model location (at its model size, else its preferred size). */
	protected void refreshVisuals() {
		Point location = getTable().getLocation();
		if (location == null || !(getParent() instanceof GraphicalEditPart))
			return;
		Dimension size = getTable().isExpanded() ? null : getTable().getSize();
		Rectangle r = new Rectangle(location.x, location.y, size == null ? -1 : size.width, size == null ? -1 : size.height);
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), r);
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if (ERTableNode.HIGHLIGHTED.equals(property))
			getFigure().setBackgroundColor(ERDConstants.SELECTED_COLOR);
		else if (ERTableNode.UNHIGHLIGHTED.equals(property))
			getFigure().setBackgroundColor(ERDConstants.DETAIL_COLOR);
		super.propertyChange(event);
	}

	public boolean isExpanded() {
		return getTable().isExpanded();
	}

	/** Shows or hides the column rows and marks the diagram changed. */
	public void toggleDetail() {
		getTable().expand(!getTable().isExpanded());
		if (getTable().getDiagram().getEditor() != null)
			getTable().getDiagram().getEditor().makeDirty();
	}

	/** Takes the place the grid layout gave the table (the layout graph gets its box too). */
	public void applyGridResults(HashMap gridMap) {
		Rectangle r = (Rectangle) gridMap.get(getFigure());
		if (r == null)
			return;
		ERTableNode table = getTable();
		table.getDiagram().graph.setSize(table.node, r.width, r.height);
		if (!r.getLocation().equals(table.getLocation()))
			table.setLocation(r.getLocation());
	}

	/** Takes the place the automatic layout gave the table's node. */
	public void applyGraphLayouterResults() {
		ERTableNode table = getTable();
		YPoint p = table.getDiagram().graph.getLocation(table.node);
		Point location = new Point((int) p.x, (int) p.y);
		if (!location.equals(table.getLocation()))
			table.setLocation(location);
	}

	/** Hands the routed path of each outgoing relationship to it and redraws its connection. */
	public void applyRouterResults() {
		Iterator iter = getTable().getOutgoingTransitions().iterator();
		while (iter.hasNext()) {
			ERRelationship reln = (ERRelationship) iter.next();
			if (reln.edge == null)
				continue;
			YPointPath path = reln.getSource().getDiagram().graph.getPath(reln.edge);
			YList list = new YList();
			for (Iterator points = path.iterator(); points.hasNext();)
				list.add(points.next());
			reln.setAutoPath(list);
			Object part = getViewer() == null ? null : getViewer().getEditPartRegistry().get(reln);
			if (part instanceof ERRelationshipEditPart)
				((ERRelationshipEditPart) part).refreshVisuals();
		}
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		return new ERDChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ERDChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ERDChopboxAnchor(getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ERDChopboxAnchor(getFigure());
	}
}
