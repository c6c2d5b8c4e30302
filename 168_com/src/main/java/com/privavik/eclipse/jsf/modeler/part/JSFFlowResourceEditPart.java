/*
 * Draws one resource node of the faces-flow diagram as a labelled, bordered box and keeps it in
 * step with its JSFFlowResource model. Model property events arrive in propertyChange, which sends
 * each one to a connection refresh, a layout-constraint update or a restyle. The yFiles layouter
 * and router return their results through applyYFilesLayouterResults and applyYFilesRouterResults.
 * These write the node's geometry into the model and pass routing on to each outgoing
 * navigation-case part. The edit policies installed here turn connection and delete gestures into
 * commands, and an open request opens the underlying file.
 */
package com.privavik.eclipse.jsf.modeler.part;

import com.privavik.eclipse.jsf.core.JSFCore;
import com.privavik.eclipse.jsf.modeler.action.JSFOpenAction;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowNavigationCase;
import com.privavik.eclipse.jsf.modeler.model.JSFFlowResource;
import com.privavik.eclipse.jsf.modeler.policy.JSFFlowDiagramComponentEditPolicy;
import com.privavik.eclipse.jsf.modeler.policy.JSFFlowResourceNodeEditPolicy;
import com.privavik.eclipse.modeling.parts.IYFilesNodeEditPart;
import com.privavik.eclipse.modeling.ui.ModelerChopboxAnchor;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.CompoundBorder;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;

import y.base.Edge;
import y.base.EdgeCursor;
import y.geom.YDimension;
import y.geom.YPoint;
import y.layout.DefaultLayoutGraph;

/**
 * Represents a JSF Faces Flow Resource - normally a JSP but can be anything. 
 */
public class JSFFlowResourceEditPart extends JSFBasicEditPart implements
		NodeEditPart, IYFilesNodeEditPart {

	protected IFigure createFigure()
	{
		// The figure is built around the model's layout-graph node, with the resource path as its
		// text. Colour and font are looked up under the same keys that propertyChange reacts to,
		// so a preference change can restyle the figure later.
		JSFFlowResource model = (JSFFlowResource)getModel();
		
		JSFFlowResourceFigure figure = new JSFFlowResourceFigure(model.getNode());
		figure.setText(model.getPath());
		figure.setIcon(model.getIcon());
		figure.setIconTextGap(8);
		figure.setTextAlignment(PositionConstants.MIDDLE);
		figure.setBackgroundColor( JSFCore.getDefault().getColor( "Title Color" ) );
		figure.setFont( JSFCore.getDefault().getFont( "Title Font" ) );
		figure.setOpaque( true );
		figure.setBorder( new CompoundBorder( new LineBorder(1), new MarginBorder(5) ));
		
		return figure;
	}
	
	/**
	 * Called on refresh to redraw the element.
	 */
	public void refreshVisuals()
	{
		JSFFlowResource flowResource = (JSFFlowResource)getModel();
		
		Dimension dim = flowResource.getSize();
		Point loc = flowResource.getLocation();
		// A model with no stored location or no stored size leaves the current layout constraint
		// untouched. Otherwise, location (40, 60) and size 120x30, for example, become the
		// rectangle (40, 60, 120, 30) that the parent uses to lay out the figure.
		if (loc != null && dim != null) {
			Rectangle constraints = new Rectangle(loc, dim);
			((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), constraints);
		}
	}	
	
	protected void createEditPolicies() 
	{
		// The base policies are installed first. The node-role policy gets the diagram's flow
		// editor so it can build navigation-case creation commands.
		super.createEditPolicies();
		JSFFlowResource flowResource = (JSFFlowResource)getModel();

		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,new JSFFlowResourceNodeEditPolicy(flowResource.getDiagram().getFlowEditor()));
		installEditPolicy(EditPolicy.COMPONENT_ROLE,new JSFFlowDiagramComponentEditPolicy());		
	}
	
	/**
	 * Outgoing transitions become this part's source connections and incoming ones become its
	 * target connections, which is how navigation cases attach at both ends.
	 */
	protected List getModelSourceConnections() 
	{
		return ((JSFFlowResource)getModel()).getOutgoingTransitions();
	}

	protected List getModelTargetConnections() 
	{
		return ((JSFFlowResource)getModel()).getIncomingTransitions();
	}
	
	/**
	 * Use the modifed ChopBoxAnchor to create the source anchors
	 */
	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) 
	{
		// Each call returns a fresh anchor on this figure. Source and target anchors are built the
		// same way, whether they are asked for by connection or by request.
		return new ModelerChopboxAnchor(getFigure());
	}

	/**
	 * Use the modifed ChopBoxAnchor to create the target anchors
	 */
	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) 
	{
		return new ModelerChopboxAnchor(getFigure());
	}

	/*
     * (non-Javadoc)
     * @see org.eclipse.gef.NodeEditPart#getSourceConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getSourceConnectionAnchor(Request request)
    {
        return new ModelerChopboxAnchor(getFigure());
    }

	/*
     * (non-Javadoc)
     * @see org.eclipse.gef.NodeEditPart#getTargetConnectionAnchor(org.eclipse.gef.Request)
     */
    public ConnectionAnchor getTargetConnectionAnchor(Request request)
    {
        return new ModelerChopboxAnchor(getFigure());
    }

    /**
	 * The grid layouter results are only applied if the element does not have a persisted size.
	 */
	public void applyGridResults(HashMap gridMap) 
	{
		// The grid map is keyed by figure. A node with no entry, or one whose model already holds
		// a size, keeps its current bounds.
		Rectangle constraints = (Rectangle)gridMap.get(getFigure());
		JSFFlowResource fResource = (JSFFlowResource)getModel();
		if (constraints != null && fResource.getSize() == null)
			fResource.setBounds(new Rectangle(constraints.getTopLeft(), constraints.getSize()));
	}

	/**
	 * Applies the YLayout geometry to the element. The location is truncated to whole pixels;
	 * if it had a fractional part, the ends of all attached edges are moved by that fraction.
	 */
	public void applyYFilesLayouterResults() 
	{
		JSFFlowResource flowResource = (JSFFlowResource)getModel();
		
		DefaultLayoutGraph graph = flowResource.getDiagram().getGraph();
		YDimension		ySize 	 = graph.getSize(flowResource.getNode());
		YPoint			yLocation= graph.getLocation(flowResource.getNode());

		// Only the fractional part of each coordinate is kept as the shift: a location of (12.25,
		// 40.0) gives bounds at (12, 40) with shifts of 0.25 and 0. Because the int cast truncates
		// toward zero, -3.5 gives -3 and a shift of -0.5.
		double xShift=0, yShift=0;
		if (yLocation.x - (int)yLocation.x !=0)
			xShift = (yLocation.x - (int)yLocation.x);
		if (yLocation.y - (int)yLocation.y !=0)
			yShift = (yLocation.y - (int)yLocation.y);

		/*
		 * set geom here
		 */
		flowResource.setBounds(new Rectangle(new Point((int)yLocation.x, (int)yLocation.y), new Dimension((int)ySize.width,(int)ySize.height)));

		// When either shift is non-zero, the layout graph moves the target end of every incoming
		// edge and the source end of every outgoing edge by that shift, writing each moved point
		// back to the graph.
		if (xShift != 0 || yShift != 0) {
			/*
			 * shift the connections.
			 */
			EdgeCursor inEdgeCursor = flowResource.getNode().inEdges();
			while (inEdgeCursor.ok()) {
				Edge e = inEdgeCursor.edge();
				YPoint p = graph.getTargetPointAbs(e); 
				graph.setTargetPointAbs(e, p.moveBy(xShift,yShift));
				inEdgeCursor.next();
			}
	
			EdgeCursor outEdgeCursor = flowResource.getNode().outEdges();
			while (outEdgeCursor.ok()) {
				Edge e = outEdgeCursor.edge();
				YPoint p = graph.getSourcePointAbs(e); 
				graph.setSourcePointAbs(e, p.moveBy(xShift,yShift));
				outEdgeCursor.next();
			}
		}
	}

	/**
	 * Applies the router results to all outgoing connections.
	 */
	public void applyYFilesRouterResults() 
	{
		// Every source connection is cast to a navigation-case part, so only such parts may appear
		// among this node's outgoing connections.
		Iterator iter = getSourceConnections().iterator();
		while (iter.hasNext()) {
			JSFFlowNavigationCaseEditPart navCaseEditPart = (JSFFlowNavigationCaseEditPart)iter.next();
			navCaseEditPart.applyYFilesRouterResults();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) 
	{
		String prop = event.getPropertyName();
		
		// A connection change refreshes the matching side and revalidates the diagram's root
		// figure so its layout is recomputed. A location or size change only resets this figure's
		// constraint. A reset-size event stores the figure's current preferred size back into the
		// model.
		if ("inputs".equals(prop)) { //$NON-NLS-1$
			refreshTargetConnections();
			((GraphicalEditPart)getViewer().getContents()).getFigure().revalidate();
		}
		else if ("outputs".equals(prop)) { //$NON-NLS-1$
			refreshSourceConnections();
			((GraphicalEditPart)getViewer().getContents()).getFigure().revalidate();			
		}	
		else if ("location".equals(prop) || "size".equals(prop)) { //$NON-NLS-1$ //$NON-NLS-2$
			refreshVisuals();
		}	
		else if ("reset size".equals(prop)) { //$NON-NLS-1$
			((JSFFlowResource)getModel()).setSize(new Dimension(getFigure().getPreferredSize()));
		}
		else if ("Title Font".equals(prop)) { //$NON-NLS-1$
			getFigure().setFont(JSFCore.getDefault().getFont( "Title Font" ));
			getFigure().repaint();
		}
		else if ("Title Color".equals(prop)) { //$NON-NLS-1$
			getFigure().setBackgroundColor(JSFCore.getDefault().getColor( "Title Color" ));
		}	
		else if ("highlighted".equals(prop)) { //$NON-NLS-1$
			// Highlighting reuses the selection colouring: 1 differs from SELECTED_NONE and paints
			// the selected colour, while 0 restores the title colour.
			setSelectedColor(1);
		}
		else if ("unhighlighted".equals(prop)) { //$NON-NLS-1$
			setSelectedColor(0);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.modeling.parts.IYFilesNodeEditPart#restoreAutoRoutingData(y.layout.DefaultLayoutGraph)
	 */
	public boolean restoreAutoRoutingData(DefaultLayoutGraph yGraph)
	{
		/*
		 * Restore the autorouting data for the outgoing edges here.
		 * If anyone of them return false then return false else true
		 */
		JSFFlowResource model = (JSFFlowResource)getModel();
		// Cases are restored in list order, and the loop stops at the first one that reports
		// failure. An empty list yields true.
		Iterator iter = model.getOutgoingTransitions().iterator();
		while (iter.hasNext()) {
			JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)iter.next();
			if (navCase.restoreAutRoutingData(yGraph))
				continue;
			else 
				return false;
		}
		return true;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#setSelected(int)
	 */
	public void setSelected(int value)
	{
		super.setSelected( value );
		setSelectedColor( value );
	}
	
	private void setSelectedColor(int value)
	{
		// Every selection state other than none, primary or not, gets the selected colour.
		if ( value != SELECTED_NONE )
			getFigure().setBackgroundColor( JSFCore.getDefault().getColor( "Selected Color" ) );
		else
			getFigure().setBackgroundColor( JSFCore.getDefault().getColor( "Title Color" ) );
	}
	
	/**
	 * Reset the routing of the edges attached to this node.
	 * @param connection
	 */
	public void resetRouting(AbstractConnectionEditPart connection) 
	{
		/*
		 * Reset the routing on the edge. And set the bendpoints.
		 */
		JSFFlowNavigationCase navCase = (JSFFlowNavigationCase)connection.getModel();
		JSFFlowResource flowResource = (JSFFlowResource)getModel();
		
		// The steps run in a fixed order: flag the edge in the diagram's edge map, reset the
		// case's routing, let the connection part add any needed bendpoints, and only then switch
		// the case to manual routing.
		flowResource.getDiagram().getEdgeMap().setBool( navCase.getEdge(), true );
		navCase.resetRouting();
		((JSFFlowNavigationCaseEditPart)connection).addBendpointsIfRequired(navCase);
		navCase.setRoutingType(JSFFlowNavigationCase.MANUAL_ROUTING);
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.gef.editparts.AbstractEditPart#performRequest(org.eclipse.gef.Request)
	 */
	public void performRequest(Request req) 
	{
		super.performRequest(req);
		// The superclass handles the request first. Only an open request goes on to open the
		// resource's file.
		if(req.getType() != REQ_OPEN) 
			return;
		else
			JSFOpenAction.openResourceFile( (JSFFlowResource)getModel() );
	}	
}
