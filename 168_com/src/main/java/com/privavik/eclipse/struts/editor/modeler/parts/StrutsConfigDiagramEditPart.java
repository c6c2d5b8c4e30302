/*
 * Root edit part of the Struts diagram, owning a free-form layer laid out by
 * StrutsGraphLayoutManager. Router, graph and grid layout results are all passed on to the child
 * parts, which must be StrutsResizableNodeEditParts. It also installs the orthogonal connection
 * router, offers SnapToGrid when the viewer's snap property is on, and keeps its layout mode on
 * the editor rather than on itself.
 */
package com.privavik.eclipse.struts.editor.modeler.parts;

import com.privavik.eclipse.modeling.parts.DiagramEditPart;
import com.privavik.eclipse.modeling.action.ToggleSnapToGridAction;
import com.privavik.eclipse.struts.editor.modeler.graph.StrutsGraphLayoutManager;
import com.privavik.eclipse.struts.editor.modeler.model.StrutsConfigDiagram;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsConfigDiagramLayoutEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.policies.StrutsRootComponentEditPolicy;
import com.privavik.eclipse.struts.editor.modeler.ui.OrthogonalConnectionRouter;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.SnapToGrid;

	public class StrutsConfigDiagramEditPart extends StrutsStructuredActivityEditPart
		implements DiagramEditPart
	{
		protected void applyOwnResults(CompoundDirectedGraph graph, Map map) 
		{
			
		}
		
		public void applyRouterResults()
		{
			// Each child applies its own router results; any child that is not a
			// StrutsResizableNodeEditPart throws ClassCastException.
			Iterator iter = getChildren().iterator();
			while (iter.hasNext())
			{
				StrutsResizableNodeEditPart part = (StrutsResizableNodeEditPart)iter.next();
				part.applyRouterResults();
			}
		}
	
		public void applyGraphLayouterResults()
		{
			// delegate to activities
			Iterator iter = getChildren().iterator();
			while (iter.hasNext())
			{
				StrutsResizableNodeEditPart part = (StrutsResizableNodeEditPart)iter.next();
				part.applyGraphLayouterResults();
			}
		}

		/**
		 * The same grid map goes to every child, each of which reads its own entry.
		 */
		public void applyGridLayouterResults(HashMap gridMap) 
		{
			Iterator iter = getChildren().iterator();
			while (iter.hasNext())
			{
				StrutsResizableNodeEditPart part = (StrutsResizableNodeEditPart)iter.next();
				part.applyGridLayouterResults(gridMap);
			}
		}
		
		protected IFigure createFigure() 
		{
			Figure f = new FreeformLayer();
			f.setLayoutManager(new StrutsGraphLayoutManager(this));
			// The 30-pixel margin keeps laid-out nodes away from the edge of the diagram.
			f.setBorder(new MarginBorder(30));
			return f;
		}
		
		protected void createEditPolicies() 
		{
			// Installing null removes any node or connection creation policy, so the root cannot
			// be used as a node.
			installEditPolicy(EditPolicy.NODE_ROLE, null);
			installEditPolicy("GraphicalNodeEditPolicy", null);
			installEditPolicy(EditPolicy.COMPONENT_ROLE, new StrutsRootComponentEditPolicy());
			installEditPolicy(EditPolicy.LAYOUT_ROLE, new StrutsConfigDiagramLayoutEditPolicy());
		}
		
		public boolean isSelectable()
		{
			return false;
		}

		protected void refreshVisuals() {
			// Install the custom router
			ConnectionLayer cLayer = (ConnectionLayer) getLayer( LayerConstants.CONNECTION_LAYER );
			// A new router is installed on every visual refresh, replacing the one on the
			// connection layer.
			cLayer.setConnectionRouter( new OrthogonalConnectionRouter( this ));
		}
		
		public void propertyChange(PropertyChangeEvent event)
		{
			// A routing change reruns only the routing step of the layout manager; every other
			// property follows the activity handling.
			if (event.getPropertyName().equals("routing"))
			{
				((StrutsGraphLayoutManager)getFigure().getLayoutManager()).doRouting();
			}
			else
				super.propertyChange(event);
		}
		
		/**
		 * Holds the SnapToHelper class once it has been loaded by name, so the lookup happens only
		 * on the first getAdapter call.
		 */
		static Class snapToHelperClass;

		/**
		 * @see org.eclipse.gef.EditPart#getAdapter(Class)
		 */
		public Object getAdapter(Class adapter)
		{
			Class c = snapToHelperClass;
			if (c == null)
			{
				try
				{
					c = Class.forName("org.eclipse.gef.SnapToHelper");
				}
				catch (ClassNotFoundException e)
				{
					throw new NoClassDefFoundError(e.getMessage());
				}
				snapToHelperClass = c;
			}
			if (adapter == c)
			{
				// The viewer must hold a Boolean under SNAPTOGRID, or unboxing throws; when it is
				// false, the request falls through to the base adapter.
				Boolean val = (Boolean)getViewer().getProperty(ToggleSnapToGridAction.SNAPTOGRID);
				if (val.booleanValue())
					return new SnapToGrid(this);
			}
			return super.getAdapter(adapter);
		}
		
		// Delegate layoutMode to the editor
		public int getLayoutMode()
		{
			// The layout mode lives on the editor, so all parts of the same diagram read one
			// shared value.
			return ((StrutsConfigDiagram)getModel()).getStrutsEditor().getLayoutMode();
		}
		
		public void setLayoutMode(int layoutMode)
		{
			((StrutsConfigDiagram)getModel()).getStrutsEditor().setLayoutMode(layoutMode);
		}
	}
