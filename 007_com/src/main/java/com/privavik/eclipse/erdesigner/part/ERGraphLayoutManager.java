package com.privavik.eclipse.erdesigner.part;

import com.privavik.eclipse.core.util.Util;
import com.privavik.eclipse.erdesigner.model.ERDiagram;
import com.privavik.eclipse.erdesigner.model.ERRelationship;
import com.privavik.eclipse.erdesigner.model.ERTableNode;
import com.privavik.eclipse.modeling.core.layout.GridLayout;
import com.privavik.eclipse.sqlexplorer.Messages;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.dialogs.MessageDialog;

import y.algo.GraphConnectivity;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.YList;
import y.geom.YLineSegmentCursor;
import y.geom.YRectangle;
import y.layout.BufferedLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.hierarchic.HierarchicLayouter;
import y.layout.router.OrthogonalEdgeRouter;
import y.layout.router.ReducedSphereOfActionStage;

/**
 * The GraphicalEditPart's layout manager for the graph, i.e. Nodes and their edges.
 */
public class ERGraphLayoutManager extends FreeformLayout {
	
	private ERDiagramEditPart diagramPart;

	private ERDiagram diagram;

	// Grid Layout Manager
	private GridLayout gridLayout;

	// yFiles graph layout's orthogonal edge router
	private OrthogonalEdgeRouter router;

	// User specified minimal cell spacing
	public static final int MIN_SPACING = 50;

	/**
	 * Construct a new ERGraphLayoutManager with the nominated EditPart as the graph backend 
	 * 
	 * @param diagramPart the DiagramEditPart 
	 */
	public ERGraphLayoutManager(ERDiagramEditPart diagramPart) {
		this.diagramPart = diagramPart;
		this.diagram = (ERDiagram) diagramPart.getModel();

		// Create Grid Layout Manager
		gridLayout = new GridLayout(this, MIN_SPACING, 300, 100, 50);
	}

	/**
	 * Overrides {@link FreeformLayout#setConstraint(IFigure, Object)} to mark the 
	 * edges that intersect the node's new bounds, so that they are re-routed.
	 *
	 * @param figure the Node's IFigure
	 * @param newConstraint the constraint for the node specified by the IFigure 
	 * 
	 */
	public void setConstraint(IFigure figure, Object newConstraint) {
		
		// A null constraint is passed straight through and marks no edges.
		if (newConstraint == null) {
			super.setConstraint(figure, newConstraint);
			return;
		}

		Rectangle bounds = (Rectangle) newConstraint;		
		
		// Store any edges that intersect this Node's bounds in an edge map
		EdgeCursor ec = diagram.graph.edges();
		while (ec.ok()) {
			Edge edge = ec.edge();
			// Every edge whose current path crosses the node's new bounds is flagged in edgeMap,
			// so the next doRouting pass re-routes it.
			if (intersects(diagram.graph, edge, bounds)) {
				diagram.edgeMap.setBool(edge, true);
			}
			ec.next();
		}

		super.setConstraint(figure, newConstraint);
	}

	/**
	 * Overrides {@link FreeformLayout#layout(IFigure)} to allow for a Grid layout 
	 * and for automatic edge routing.
	 * 
	 * @param container Parent of the children to be positioned
	 */
	public void layout(IFigure container) {
		
		// Get the current layout mode
		int layoutMode = diagramPart.getLayoutMode();

		// Perform the layout (based on the layout mode)
		if (layoutMode == 0) {
			// Mode 0 runs the grid layout. Any other value runs the automatic layout, which sets
			// the mode back to 0, so it runs once per request.
			doGridLayout(container);
		} else {
			doAutoLayout();
		}

		// Perform edge routing based on the user action
		doRouting();

		// Deselect all edges and nodes
		deselectAllEdges();
		// Flags are cleared only after routing has used them, so the next pass sees only newly
		// flagged edges and nodes.
		deselectSelectedNodes();
	}

	/**
	 * Perform the grid layout
	 * 
	 * @param container Parent of the children to be positioned
	 */
	private void doGridLayout(IFigure container) {

		// Grid Layout
		gridLayout.gridLayout(container, false);

		//Update Edit Parts
		diagramPart.applyGridLayouterResults(gridLayout.getConstraintMap());
	}

	/**
	 * Perform the Hierarhic layout 
	 */
	private void doAutoLayout() {

		HierarchicLayouter layout = new HierarchicLayouter();
		layout.setMinimalEdgeDistance(30.0d);
		layout.setMinimalLayerDistance(100.0d);
		layout.setMinimalNodeDistance(100.0d);
		layout.setRoutingStyle((byte) 1);
		
		// If the nodes already have a size, ask the user whether to reset the node sizes
		boolean reset = true;
		List children = diagramPart.getChildren();
		if (children.size() > 0) {
			// Only the first child's size is checked, and the answer applies to all nodes. With no
			// children, no dialog appears and reset stays true.
			if (((ERTableNode) ((ERTableNodeEditPart) children.get(0)).getModel()).getSize() != null) {
				//Ask the user if he wants to reset the node sizes or not. 
				reset = MessageDialog.openQuestion(null, 
						Messages.ERGraphLayoutManager_dialog_reset_node_sizes_title, 
						Messages.ERGraphLayoutManager_dialog_reset_node_sizes_message);
			}
		}

		// Actually set the node sizes and route nodes
		Iterator iter = diagramPart.getChildren().iterator();
		while (iter.hasNext()) {
			
			ERTableNodeEditPart tableNodeEP = (ERTableNodeEditPart) iter.next();
			ERTableNode tableNode = (ERTableNode) tableNodeEP.getModel();
			
			// Reset the auto path
			tableNode.resetRouting();
			
			if (reset) {
				// Set the node sizes
				tableNode.setSize(tableNodeEP.getFigure().getPreferredSize());
			}
		}

		// Get yFiles graph...
		DefaultLayoutGraph graph = diagram.graph;

		// Do the auto arrange/layout
		if (Util.isMacPlatform()) {
			layout.setComponentLayouterEnabled(false);
			GraphConnectivity.makeConnected(graph);
		}

		// Do the layout
		layout.doLayout(graph);

		// Apply Node and Edge changes
		diagramPart.applyGraphLayouterResults();

		// Apply Router (auto path) results
		diagramPart.applyRouterResults();

		// Deselect all edges
		deselectAllEdges();

		// Switches back to mode 0 so that the next layout() takes the grid branch instead of
		// arranging again.
		diagramPart.setLayoutMode(0);

	}

	/**
	 * Routes the new edges once it is placed.
	 */
	public void doRouting() {

		// Get yFiles graph...
		DefaultLayoutGraph yGraph = diagram.graph;

		// The router is built and the first-time routing done only on the first call. Edges
		// flagged during that pass are cleared so they are not routed twice.
		if (router == null) {
			router = createOrthogonalEdgeRouter();
			doFirstTimeRouting();

			deselectAllEdges();
		}

		// Re-route the selected edges
		router.setSphereOfAction((byte) 2);

		// Each partial pass runs only when something is flagged. With nothing flagged, only the
		// stored routes are applied below.
		if (getSelectedEdges() > 0) {
			new BufferedLayouter(new ReducedSphereOfActionStage(router)).doLayout(yGraph);
		}

		router.setSphereOfAction((byte) 4);

		if (getSelectedNodes() > 0) {
			new BufferedLayouter(new ReducedSphereOfActionStage(router)).doLayout(yGraph);
		}

		// Apply route changes
		diagramPart.applyRouterResults();
	}

	/**
	 * @return The created {@link OrthogonalEdgeRouter} used in the yFiles graph's Orthogonal layout...
	 */
	public static OrthogonalEdgeRouter createOrthogonalEdgeRouter() {
		OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
		router.setMinimumDistance(30);
		router.setMinimumDistanceToNode(20);
		router.setLocalCrossingMinimizationEnabled(false);
		router.setSphereOfAction((byte) 0);
		return router;
	}

	/**
	 * Do the default routing first...
	 */
	private void doFirstTimeRouting() {
		
		// Set up edge paths
		Iterator iter = diagram.getChildren().iterator();
		while (iter.hasNext()) {
			
			ERTableNode tNode = (ERTableNode) iter.next();
			Iterator iter2 = tNode.getOutgoingTransitions().iterator();
			while (iter2.hasNext()) {
				
				ERRelationship trans = (ERRelationship) iter2.next();
				if (trans.getRoutingType() == ERRelationship.MANHATTAN_ROUTING) {
					// If auto path is available only...
					YList autoPath = trans.getAutoPath();
					// A single relationship without a stored auto path causes the whole graph to
					// be routed once, and this method ends. Later stored paths are then not
					// applied.
					if (autoPath == null) {
						// Compute routing if auto path is not available...
						new BufferedLayouter(router).doLayout(diagram.graph);
						return;
					}

					// Set edge path
					diagram.graph.setPath(trans.edge, autoPath);
				}
			}
		}
	}

	/**
	 * Deselect all edges
	 */
	private void deselectAllEdges() {

		// Deselect edges...
		DefaultLayoutGraph yGraph = diagram.graph;
		Edge[] edges = yGraph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			diagram.edgeMap.setBool(edges[i], false);
		}
	}

	/**
	 * De-selects all the selected nodes.
	 */
	private void deselectSelectedNodes() {
		Iterator iter = diagram.getSelectedNodeList().iterator();
		while (iter.hasNext()) {
			Node node = (Node) iter.next();
			diagram.nodeMap.setBool(node, false);
		}
		// The list is emptied after the nodeMap flags are cleared, keeping the two in step.
		diagram.getSelectedNodeList().clear();
	}

	/**
	 * @return Returns the number of selected Nodes in the graph...
	 */
	private int getSelectedNodes() {
		
		DefaultLayoutGraph yGraph = diagram.graph;
		Node[] nodes = yGraph.getNodeArray();
		int selected = 0;
		for (int i = 0; i < nodes.length; i++) {
			if (diagram.nodeMap.getBool(nodes[i])) {
				selected++;
			}
		}
		return selected;
	}

	/**
	 * @return Returns the number of selected Edges in the graph...
	 */
	private int getSelectedEdges() {
		
		int selected = 0;
		// Get yFiles graph...
		Edge[] edges = diagram.graph.getEdgeArray();
		for (int i = 0; i < edges.length; i++) {
			if (diagram.edgeMap.getBool(edges[i])) {
				selected++;
			}
		}
		return selected;
	}

	/**
	 * @return Returns the yFiles presentation graph's orthogonal edge router.
	 */
	public OrthogonalEdgeRouter getOrthogonalEdgeRouter() {
		return router;
	}

	/**
	 * Checks whether the edge's path intersects the rectangle
	 * 
	 * @param graph yFiles graph
	 * @param edge Edge to check
	 * @param rectangle Rectangle 
	 * @return boolean True if it intersects
	 */
	private boolean intersects(DefaultLayoutGraph graph, Edge edge, Rectangle rectangle) {
		YRectangle yRect = new YRectangle(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
		// Every segment of the edge's path is tested. A path with no segments never intersects.
		YLineSegmentCursor lsC = graph.getPath(edge).lineSegments();
		while (lsC.ok()) {
			if (lsC.lineSegment().intersects(yRect)) {
				return true;
			}
			lsC.next();
		}
		return false;
	}

}
