/*
 * Lays out and routes the Struts 2 diagram by combining a grid layout of the figures with yFiles
 * layout and edge routing on the diagram's root layout graph. layout dispatches on the diagram's
 * layout mode. Auto mode runs a grid pass, an orthogonal group layout, a second grid pass and then
 * routing of every node and edge. Incremental mode only shifts the existing graph inside the
 * border, and any other mode runs just the grid pass. doRouting reroutes what is selected, or on
 * first use creates the edge router, then writes the router results back and clears the selection.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.struts2.model.figures.Struts2ResultFigure;
import com.privavik.eclipse.struts2.model.parts.Struts2DiagramEditPart;
import com.privavik.eclipse.struts2.model.parts.Struts2GraphNodeEditPart;

import java.awt.Rectangle;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.GraphicalEditPart;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.YPoint;
import y.geom.YRectangle;
import y.layout.BufferedLayouter;
import y.layout.CanonicMultiStageLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.LayoutTool;
import y.layout.MinNodeSizeStage;
import y.layout.OrientationLayouter;
import y.layout.PortConstraint;
import y.layout.orthogonal.OrthogonalGroupLayouter;
import y.layout.router.GroupNodeRouterStage;
import y.layout.router.OrthogonalEdgeRouter;
import y.layout.router.ReducedSphereOfActionStage;

public class Struts2EditorLayoutManager extends Struts2LayoutManager {

	/**
	 * Minimum left and top margin kept by correctLayout; also passed to the grid layouter.
	 */
	public static final int GRAPH_BORDER= 10;
	
	public Struts2EditorLayoutManager(Struts2DiagramEditPart rootEditPart) {
		super(rootEditPart);
		
		// The grid layouter gets this manager, the border and three spacing values, and it needs
		// the diagram part, which is set on the next line.
		this.gridLayout= new Struts2GridLayouter(this, GRAPH_BORDER, 150, 150, 50);
		((Struts2GridLayouter)this.gridLayout).setDiagramPart(rootEditPart);
	}
	
	public void layout(IFigure parent) {
		switch (diagramEditPart.getLayoutMode()) {
			case Struts2YFilesLayoutEditPart.AUTO_LAYOUT:
				// Do grid layout twice:
				// 1st time, to find out bounds for automatic layout
				// 2nd time, with found bounds (of auto-layout) as grid layout bounds
				doGridLayout(parent);
				
				// Each child figure is invalidated and validated again, so its contents follow the
				// bounds the grid pass just set.
				relayoutAllChildren();
				doAutoLayout(parent);
				// The selection is cleared here, and doRoutingAfterAutoLayout then selects every
				// node and edge, so routing covers the whole diagram.
				deselectAllNodes(diagramEditPart);
				deselectAllEdges(diagramEditPart);
				doGridLayout(parent);
				relayoutAllChildren();
				doRoutingAfterAutoLayout(diagramEditPart);
				// Once this is set, the first doRouting call that creates the router skips
				// first-time routing unless forceOrthogonalReRouting is set.
				this.autoLayoutDone= true;
				break;
			case Struts2YFilesLayoutEditPart.INCREMENTAL_LAYOUT:
				doGridLayout(parent);
				relayoutAllChildren();
				doIncrementalLayout(parent);
				// Incremental mode runs once per request; switching back to default makes the next
				// layout call a plain grid pass.
				diagramEditPart.setLayoutMode(Struts2YFilesLayoutEditPart.DEFAULT_LAYOUT);
				break;
			default:
				doGridLayout(parent);
		}
	}
	
	private void doIncrementalLayout(IFigure container) {
		try {
			DefaultLayoutGraph rootLayoutGraph= this.diagramEditPart.getRootLayoutGraph();
			// Only the shift inside the border is applied here; no yFiles layouter runs, so node
			// positions otherwise stay as they were.
			correctLayout(rootLayoutGraph);
			this.diagramEditPart.applyGraphResults(rootLayoutGraph);
			doGridLayout(container);
		} catch (Exception e) {
			// A failure in the yFiles step falls back to default mode; the grid layout already
			// done stays in place.
			diagramEditPart.setLayoutMode(Struts2YFilesLayoutEditPart.DEFAULT_LAYOUT);
		} 
	}
	
	@SuppressWarnings("rawtypes")
	private void relayoutAllChildren() {
		// The diagram part is cast to a graph node part to reach its children, and every child
		// must also be a Struts2GraphNodeEditPart or the cast throws.
		Iterator iter = ((Struts2GraphNodeEditPart) diagramEditPart).getChildren().iterator();
		while (iter.hasNext()) {
			Struts2GraphNodeEditPart child= (Struts2GraphNodeEditPart) iter.next();
			child.getFigure().invalidateTree();
			child.getFigure().validate();
		}
	}
	
	private void doRoutingAfterAutoLayout(Struts2DiagramEditPart diagramEditPart) {
		selectAllNodes(diagramEditPart);
		selectAllEdges(diagramEditPart);
		doRouting();
	}
	
	private void doAutoLayout(IFigure container) {
		try {
			DefaultLayoutGraph rootLayoutGraph= this.diagramEditPart.getRootLayoutGraph();
			CanonicMultiStageLayouter layout= createLayouter();
			// MinNodeSizeStage wraps the orthogonal group layouter. The result is then shifted
			// inside the border before node positions and edge paths are copied back to the
			// diagram.
			new MinNodeSizeStage(layout).doLayout(rootLayoutGraph);
			correctLayout(rootLayoutGraph);
			this.diagramEditPart.applyGraphResults(rootLayoutGraph);
			this.diagramEditPart.applyRouterResults(rootLayoutGraph);
			diagramEditPart.setLayoutMode(Struts2YFilesLayoutEditPart.DEFAULT_LAYOUT);
		} catch (Exception e) {
			// On any exception, the diagram is still reset to default mode, and the results are
			// not applied.
			diagramEditPart.setLayoutMode(Struts2YFilesLayoutEditPart.DEFAULT_LAYOUT);
		}
	}
	
	/**
	 * Moves the graph right and down so that it keeps a border of GRAPH_BORDER
	 * to the left and top.
	 * 
	 * @param graph
	 */
	private void correctLayout(DefaultLayoutGraph graph) {
		Rectangle box= graph.getBoundingBox();
		// correct x
		int moveX= box.x < GRAPH_BORDER ? GRAPH_BORDER - box.x : 0;
		// correct y
		int moveY= box.y < GRAPH_BORDER ? GRAPH_BORDER - box.y : 0;
		

		// Example: a box at x=-5, y=30 gives moveX=15 and moveY=0, so every node moves 15 to the
		// right; a box at or past the border on both axes moves nothing.
		if (moveX > 0 || moveY > 0) {
			LayoutTool.moveSubgraph(graph, graph.nodes(), moveX, moveY);
		}
	}
	
	private CanonicMultiStageLayouter createLayouter() {
		OrthogonalGroupLayouter layouter= new OrthogonalGroupLayouter();
		// The orientation is changed on the orientation layouter that the group layouter already
		// holds, so the change takes effect in that layouter's run.
		OrientationLayouter orientationLayouter= (OrientationLayouter) layouter.getOrientationLayouter();
		orientationLayouter.setOrientation((byte) 2);
		layouter.setGrid(35);

		return layouter;
	}

	/**
	 * Checks each selected node's bounds against the edges in the diagram's edge map. It then
	 * reroutes with the shared edge router, wrapped in reduced-sphere, group-node and minimum-size
	 * stages and run through a BufferedLayouter, which lays out a copy and writes the result back.
	 */
	private void layoutSelectedNodes(List<Node> selectedNodes) {
		// check the selected nodes against intersecting edges, then reroute
		DefaultLayoutGraph graph= this.diagramEditPart.getRootLayoutGraph();

		for (Node node : selectedNodes) {
			YRectangle bounds= graph.getRectangle(node);
			checkNodeEdgeIntersection(graph, bounds, this.diagramEditPart.getEdgeMap());
		}
		
		// The sphere of action is set on each call, so node rerouting and edge rerouting can use
		// different values on the same router.
		this.edgeRouter.setSphereOfAction((byte) 4);
		new BufferedLayouter(new MinNodeSizeStage(new GroupNodeRouterStage(new ReducedSphereOfActionStage(this.edgeRouter)))).doLayout(graph);
	}
	
	private Connection getConnectionFigure(Edge edge) {
		return (Connection) diagramEditPart.getEdgeFigureMap().get(edge);
	}
	
	private org.eclipse.draw2d.geometry.Rectangle translateFigureToAbsolute(IFigure figure) {
		org.eclipse.draw2d.geometry.Rectangle figureBounds = figure.getBounds().getCopy();
		figure.translateToAbsolute(figureBounds);
		
		// Result figures get an extra shift by the root figure's client-area origin; other figures
		// use their plain absolute bounds.
		if (figure instanceof Struts2ResultFigure) {
			IFigure rootFigure = ((GraphicalEditPart)diagramEditPart.getViewer().getRootEditPart()).getFigure();
			figureBounds.translate(rootFigure.getClientArea().x, rootFigure.getClientArea().y);
		}
		return figureBounds;
	}
	
	private boolean connectToRightSide(org.eclipse.draw2d.geometry.Rectangle sourceRect, org.eclipse.draw2d.geometry.Rectangle targetRect) {
		// Only the left edges are compared, so a target starting at exactly the source's x counts
		// as left and the connection leaves from the left side.
		if (sourceRect.x < targetRect.x) {
			return true;
		}
		return false;
	}
	
	private boolean connectionStartingFromResult(Connection connectionFigure) {
		return connectionFigure.getSourceAnchor().getOwner() instanceof Struts2ResultFigure;
	}
	
	/**
	 * Calculates a start point for a edge/connection if it's a regular result (while
	 * global results will not be processed). Side effect: Sets the port constraint
	 * for the source side. 
	 * 
	 * @param edge
	 * @return a calculated starting point OR null if the connection does not start from a result.
	 */
	private Point calculateStartPointFor(Edge edge, DefaultLayoutGraph graph) {
		Point startingPoint= null;
		
		Connection connectionFigure= getConnectionFigure(edge);
		
		// Connections that do not start at a result figure return null and leave their port
		// constraint untouched.
		if (connectionStartingFromResult(connectionFigure)) {
			org.eclipse.draw2d.geometry.Rectangle sourceRect = translateFigureToAbsolute(connectionFigure.getSourceAnchor().getOwner());
			org.eclipse.draw2d.geometry.Rectangle targetRect = translateFigureToAbsolute(connectionFigure.getTargetAnchor().getOwner());
			// Example: a result at (100, 40) sized 80x20 starts at (180, 50) when its target is
			// further right, and at (100, 50) otherwise.
			if (connectToRightSide(sourceRect, targetRect)) {
				// right side
				startingPoint= new Point(sourceRect.right(), sourceRect.y + sourceRect.height / 2);
				// The source port constraint is stored in the diagram's edge map, which
				// setStartPointOnSelectedEdges then registers with the graph.
				this.diagramEditPart.getEdgeSourcePC().set(edge, PortConstraint.create((byte) 4, true));
			}
			else {
				// left side
				startingPoint= new Point(sourceRect.x, sourceRect.y + sourceRect.height / 2);
				this.diagramEditPart.getEdgeSourcePC().set(edge, PortConstraint.create((byte) 8, true));
			}
		}
		
		return startingPoint;
	}
	
	private void setStartPointOnSelectedEdges(DefaultLayoutGraph graph) {
		EdgeMap edgePortconstraintMap= this.diagramEditPart.getEdgeSourcePC();
		
		// set start points for selected edges and also set corresponding PortConstraints
		for (Edge selectedEdge : getSelectedEdges(this.diagramEditPart)) {
			Point startPoint= calculateStartPointFor(selectedEdge, graph);
			if (startPoint != null) {
				// Only edges with a computed start point get an absolute source point; the rest
				// keep the one the graph already has.
				graph.setSourcePointAbs(selectedEdge, new YPoint(startPoint.x, startPoint.y));
			}
		}
		
		// The map is registered on every call, whether or not any selected edge got a constraint
		// this time.
		graph.addDataProvider(PortConstraint.SOURCE_PORT_CONSTRAINT_KEY, edgePortconstraintMap);
	}
	
	private void routeSelectedEdges() {
		DefaultLayoutGraph graph= this.diagramEditPart.getRootLayoutGraph();
	
		// Start points and port constraints have to be in the graph before routing, because the
		// router reads the constraints through the registered data provider.
		setStartPointOnSelectedEdges(graph);

		// route edges
		this.edgeRouter.setSphereOfAction((byte) 2);
		new BufferedLayouter(new MinNodeSizeStage(new GroupNodeRouterStage(new ReducedSphereOfActionStage(this.edgeRouter)))).doLayout(graph);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.privavik.eclipse.struts2.editor.layout.Struts2LayoutManager#doFirstTimeRouting(y.layout.DefaultLayoutGraph, y.layout.router.OrthogonalEdgeRouter)
	 * Override and set the start points of the selected edges before the first routing.
	 */
	@Override
	protected void doFirstTimeRouting(DefaultLayoutGraph layoutGraph, OrthogonalEdgeRouter edgeRouter) {
		DefaultLayoutGraph graph= this.diagramEditPart.getRootLayoutGraph();
	
		// Start points go on the root layout graph, while the superclass routes the layoutGraph
		// argument it is given.
		setStartPointOnSelectedEdges(graph);
		
		super.doFirstTimeRouting(layoutGraph, edgeRouter);
	}
	
	@Override
	public void doRouting() {
		DefaultLayoutGraph graph= this.diagramEditPart.getRootLayoutGraph();
	
		boolean applyResults= false;
		
		// With a router already created, selected nodes and then selected edges are rerouted; with
		// nothing selected, nothing is applied and the selection stays.
		if (this.edgeRouter != null) {
			List<Node> selectedNodes= getSelectedNodes(this.diagramEditPart);
			if (selectedNodes.size() > 0) {
				applyResults= true;
				layoutSelectedNodes(selectedNodes);
			}
				
			if (getSelectedEdges(this.diagramEditPart).size() > 0) {
				applyResults= true;
				routeSelectedEdges();
			}
		}
		else {
			applyResults= true;
			// On first use the router is created, and full first-time routing runs unless auto
			// layout has finished and no forced reroute is set; results are applied either way.
			this.edgeRouter= createOrthogonalEdgeRouter();
			if (! this.autoLayoutDone || this.forceOrthogonalReRouting) {
				doFirstTimeRouting(graph, this.edgeRouter);
			}
		}

		if (applyResults) {
			this.diagramEditPart.applyRouterResults(graph);
			// The selection is cleared after applying, so a repeated call with no new selection
			// does nothing.
			deselectAllEdges(this.diagramEditPart);
			deselectAllNodes(this.diagramEditPart);
		}
	}
	
	@Override
	public void setConstraint(IFigure figure, Object newConstraint) {
		super.setConstraint(figure, newConstraint);
		// Package figures are matched by class name and get their whole subtree invalidated, so
		// their contents lay out again under the new constraint.
		if (figure.getClass().getName().equals("com.privavik.eclipse.struts2.model.figures.Struts2PackageFigure")) {	//$NON-NLS-1$
			figure.invalidateTree();
		}
	}
	
	@Override
	protected Dimension calculatePreferredSize(IFigure f, int wHint, int hHint) {
		Dimension dim = super.calculatePreferredSize(f, wHint, hHint);
		return dim;
	}
}
