package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.erdesigner.actions.ToggleSnapToGridAction;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.policies.ERDRootComponentEditPolicy;
import com.privavik.eclipse.erdesigner.policies.ERDiagramLayoutEditPolicy;
import com.privavik.eclipse.modeling.parts.DiagramEditPart;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.CompoundDirectedGraph;
import org.eclipse.draw2d.graph.Subgraph;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToHelper;

import y.layout.router.OrthogonalEdgeRouter;

/**
 * EditPart for the diagram
 */
public class ERDiagramEditPart extends ERBasicEditPart implements
		DiagramEditPart {

	static final Insets PADDING = new Insets(8, 6, 8, 6);

	static final Insets INNER_PADDING = new Insets(0);

	// Instance of the layout manager
	private ERGraphLayoutManager layout;

	/**
	 * Activate this
	 */
	public void activate() {
		// Repeat calls return here, so super.activate() and the actionActivity reset run only on
		// the first activation.
		if (isActive()) return;
		super.activate();

		// Set action activity to false
		((ERDiagram) getModel()).getEditor().actionActivity = false;
	}

	/**
	 * Create diagram figure
	 */
	protected IFigure createFigure() {
		// The layer's setBounds is overridden so that a move shifts the children through
		// primTranslate and a resize only rewrites width and height.
		Figure figure = new FreeformLayer() {
			/**
			 * Sets the bounds without invalidating the layer on resize
			 */
			public void setBounds(Rectangle rect) {

				// The old origin is read before bounds changes because dx and dy are measured from
				// it. For example, moving from (10,10) to (25,4) translates the children by
				// (15,-6).
				int x = bounds.x;
				int y = bounds.y;
				boolean resize = rect.width != bounds.width || rect.height != bounds.height;
				boolean translate = rect.x != x || rect.y != y;

				// The old area is erased before the change so that it gets repainted. This is
				// skipped when the layer is hidden or the bounds are unchanged.
				if (isVisible() && (resize || translate))
					erase();

				if (translate) {
					int dx = rect.x - x;
					int dy = rect.y - y;
					primTranslate(dx, dy);
				}
				bounds.width = rect.width;
				bounds.height = rect.height;
				
				// Move listeners and the repaint fire only when the bounds actually changed, so
				// setting equal bounds does nothing.
				if (resize || translate) {
					fireMoved();
					repaint();
				}				
			}
		};
				
		// Create layout manager
		layout = new ERGraphLayoutManager(this);
		
		// Set layout manager
		figure.setLayoutManager(layout);
		figure.setBorder(new MarginBorder(30));
		return (IFigure) figure;
	}

	/**
	 * @return Returns the yFiles presentation graph's orthogonal edge router.
	 */
	public OrthogonalEdgeRouter getOrthogonalEdgeRouter() {
		// Returns null until the layout manager has routed once, because the router is created on
		// the first doRouting call.
		return layout.getOrthogonalEdgeRouter();
	}

	/**
	 * Create edit policies
	 */
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ERDRootComponentEditPolicy((ERDiagram) getModel()));
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new ERDiagramLayoutEditPolicy());
	}
	
	/**
	 * @see org.eclipse.gef.EditPart#isSelectable()
	 */
	public boolean isSelectable() {
		return false;
	}

	/**
	 * @see org.eclipse.gef.EditPart#refreshVisuals()
	 */
	public void refreshVisuals() {
		ConnectionLayer cLayer = (ConnectionLayer) getLayer(LayerConstants.CONNECTION_LAYER);
		cLayer.setConnectionRouter(new OrthogonalConnectionRouter(this));
	}

	/**
	 * Contributes this diagram and its children to the graph
	 * 
	 * @param graph The Graph
	 * @param s The Subgraph
	 * @param map The Map
	 */
	public void contributeNodesToGraph(CompoundDirectedGraph graph, Subgraph s, Map map) {
	
		Subgraph me = new Subgraph(this, s);
		me.outgoingOffset = 5;
		me.incomingOffset = 5;
		// Called for its side effect of creating the figure and its layout manager before any
		// child contributes.
		getFigure();
		me.innerPadding = INNER_PADDING;
		me.setPadding(PADDING);
		// The subgraph is registered in the map and in graph.nodes before the children are
		// visited, so it already exists when each child contributes into it.
		map.put(this, me);
		graph.nodes.add(me);
	
		for (int i = 0; i < getChildren().size(); i++) {
			ERBasicEditPart activity = (ERBasicEditPart) getChildren().get(i);
			activity.contributeNodesToGraph(graph, me, map);
		}	
	}

	/**
	 * Applies the children results to the graph given
	 * 
	 * @param graph The Graph
	 * @param map The Map
	 */
	protected void applyChildrenResults(CompoundDirectedGraph graph, Map map) {	
		for (int i = 0; i < getChildren().size(); i++) {
			ERBasicEditPart part = (ERBasicEditPart) getChildren().get(i);
			part.applyGraphResults(graph, map);
		}	
	}

	/**
	 * Apply the Results to the graph
	 * 
	 * @param graph The Graph
	 * @param map The Map
	 */
	public void applyGraphResults(CompoundDirectedGraph graph, Map map) {	
		// Own results are applied first and children second, so the container is placed before its
		// contents.
		applyOwnResults(graph, map);
		applyChildrenResults(graph, map);
	}

	/**
	 * Applies the results
	 * 
	 * @param graph The Graph
	 * @param map The Map
	 */
	protected void applyOwnResults(CompoundDirectedGraph graph, Map map) {	
	}

	/**
	 * Applies the grid results
	 */
	public void applyGridLayouterResults(HashMap gridMap) {
		// Every child must be an ERTableNodeEditPart here; any other child type throws
		// ClassCastException.
		for (int i = 0; i < getChildren().size(); i++) {
			ERTableNodeEditPart part = (ERTableNodeEditPart) getChildren().get(i);
			part.applyGridResults(gridMap);
		}
	}

	/**
	 * Applies the router results
	 */
	public void applyRouterResults() {
		for (int i = 0; i < getChildren().size(); i++) {
			ERTableNodeEditPart part = (ERTableNodeEditPart) getChildren().get(i);
			part.applyRouterResults();
		}
	}

	/**
	 * Applies the graph layouter results
	 */
	public void applyGraphLayouterResults() {
		Iterator iter = getChildren().iterator();
		while (iter.hasNext()) {
			ERTableNodeEditPart part = (ERTableNodeEditPart) iter.next();
			part.applyGraphLayouterResults();
		}
	}

	/**
	 * Returns the adapter if one available
	 */
	public Object getAdapter(Class adapter) {
		// A snap helper is returned only when the viewer's snap property is true. The property
		// must be set, because a null value fails on booleanValue().
		if (adapter == SnapToHelper.class) {
			Boolean val = (Boolean) getViewer().getProperty(ToggleSnapToGridAction.SNAPTOGRID);
			if (val.booleanValue()) return new SnapToGrid(this);
		}
		return super.getAdapter(adapter);
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent pcEvent) {
		String event = pcEvent.getPropertyName();
		// A "Routing" event re-routes through the figure's layout manager and is not passed on to
		// super. Any other property goes to super.
		if (event.equals("Routing")) {

			// do routing here
			((ERGraphLayoutManager) getFigure().getLayoutManager()).doRouting();
		} else
			super.propertyChange(pcEvent);
	}

	/**
	 * Returns the Layout Mode
	 * 
	 * @return int The Layout mode
	 */
	public int getLayoutMode() {
		return ((ERDiagram) getModel()).getEditor().getLayoutMode();
	}

	/**
	 * Sets the Layout Mode
	 * 
	 * @param layoutMode The new Layout mode
	 */
	public void setLayoutMode(int layoutMode) {
		((ERDiagram) getModel()).getEditor().setLayoutMode(layoutMode);
	}	

}
