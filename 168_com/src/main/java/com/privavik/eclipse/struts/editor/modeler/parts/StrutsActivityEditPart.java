/*
 * Base edit part for diagram nodes that keeps a figure in step with a StrutsActivity model and
 * feeds it to a compound directed graph layout. While active it listens to the model and refreshes
 * children or connections when they change. For layout, subclasses add nodes and fill the map in
 * contributeNodesToGraph, contributeEdgesToGraph adds transitions recursively, and
 * applyGraphResults copies the computed node back into the figure, the parent's layout constraint
 * and the model.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.struts.editor.modeler.model.StrutsActivity;
import com.privavik.eclipse.struts.editor.modeler.policies.EntityHighlightEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsActivityNodeEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConfigDiagramComponentEditPolicy;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

	public abstract class StrutsActivityEditPart extends AbstractGraphicalEditPart implements
			PropertyChangeListener, NodeEditPart
	{
		public StrutsActivityEditPart() 
		{
			super();
		}
		
		public void activate() 
		{
			// The listener is added only after the base activation and removed after deactivation,
			// so events reach the part only while it is active.
			super.activate();
			((StrutsActivity) getModel()).addPropertyChangeListener(this);
		}
		
		public void deactivate() 
		{
			super.deactivate();
			((StrutsActivity) getModel()).removePropertyChangeListener(this);
		}
		
		protected void createEditPolicies() 
		{
			installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new StrutsActivityNodeEditPolicy());			
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new StrutsConfigDiagramComponentEditPolicy() );
			installEditPolicy( EditPolicy.SELECTION_FEEDBACK_ROLE, new EntityHighlightEditPolicy());
		}

		public void propertyChange(PropertyChangeEvent event) 
		{
			
			// After any property change, including ones not handled here, the whole diagram figure
			// is revalidated so that the layout runs again.
			String prop = event.getPropertyName();

			// A child has been added or removed
			if ("Children".equals(prop))
			{
				refreshChildren();
			}

			// Input connectivity has changed
			else if ("inputs".equals(prop))
			{
				refreshTargetConnections();
			}
			
			// Output connectivity has changed
			else if ("outputs".equals(prop))
			{
				refreshSourceConnections();
			}
			
			((GraphicalEditPart) getViewer().getContents()).getFigure()
					.revalidate();
		}
		
		/**
		 * The event is not used; every child is refreshed whatever changed.
		 */
		protected void refreshChildrenVisuals(PropertyChangeEvent event)
		{
			Iterator iter = getChildren().iterator();
			while (iter.hasNext())
			{
				((GraphicalEditPart) iter.next()).refresh();
			}
			
			
		}
		
		protected void applyGraphResults(CompoundDirectedGraph graph, Map map) 
		{
			// The map must already hold a Node for this part from contributeNodesToGraph, or n is
			// null.
			Node n = (Node)map.get(this);
			// The node's height becomes the width and its y becomes the x, so the graph's axes are
			// swapped; a node at x=40, y=200 with width 120 and height 60 gives a figure at (200,
			// 40) sized 60 by 120.
			Dimension dim = new Dimension(n.height, n.width);
			Point loc = new Point(n.y, n.x);
			Rectangle constraints = new Rectangle(loc, dim);
			getFigure().setBounds(constraints);
			((StrutsConfigDiagramEditPart)getParent()).getFigure().getLayoutManager().setConstraint(
					getFigure(), constraints);
			StrutsActivity activity = (StrutsActivity)getModel();
			activity.setBounds(loc, dim);
		}

		public void contributeEdgesToGraph(CompoundDirectedGraph graph, Map map) 
		{
			// Only source connections are walked, so each transition is contributed once, by the
			// node it leaves.
			Iterator iter = getSourceConnections().iterator();
			while (iter.hasNext())
			{
				StrutsTransitionEditPart part = (StrutsTransitionEditPart)iter.next();
				part.contributeToGraph(graph, map);
			}
			// Children must be StrutsActivityEditParts; their edges are added recursively.
			iter = getChildren().iterator();
			while (iter.hasNext())
			{
				StrutsActivityEditPart child = (StrutsActivityEditPart)iter.next();
				child.contributeEdgesToGraph(graph, map);
			}
		}
		
		public abstract void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map);
		
		protected List getModelSourceConnections() {
			return ((StrutsActivity) getModel()).getOutgoingTransitions();
		}

		protected List getModelTargetConnections() {
			return ((StrutsActivity) getModel()).getIncomingTransitions();
		}
		
		abstract int getAnchorOffset();

		public ConnectionAnchor getSourceConnectionAnchor(
				ConnectionEditPart connection) {
			// Each call returns a new chopbox anchor on this figure, for real connections and for
			// creation feedback alike.
			return new StrutsChopboxAnchor(getFigure());
		}

		public ConnectionAnchor getTargetConnectionAnchor(
				ConnectionEditPart connection) {
			return new StrutsChopboxAnchor(getFigure());
		}

		public ConnectionAnchor getSourceConnectionAnchor(Request request) {
			return new StrutsChopboxAnchor(getFigure());
		}

		public ConnectionAnchor getTargetConnectionAnchor(Request request) {
			return new StrutsChopboxAnchor(getFigure());
		}
		
		protected void setFigure(IFigure figure) 
		{
			// The figure's size is set to zero before it is installed, so it stays empty until
			// layout assigns bounds.
			figure.getBounds().setSize(0, 0);
			super.setFigure(figure);
		}
	}
