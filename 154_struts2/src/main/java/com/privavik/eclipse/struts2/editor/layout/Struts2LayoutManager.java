/*
 * Freeform layout for the Struts2 diagram that keeps edge routing in a yFiles layout graph owned
 * by the diagram edit part. Boolean flags in the edit part's node map and edge map mark what needs
 * rerouting: setConstraint flags the moved node and every edge whose current path crosses its new
 * bounds. The first doRouting call creates the router, routes all edges and clears every flag.
 * Later calls reroute only flagged edges and the edges at flagged nodes, and they do not clear
 * flags. Each call ends by handing the graph to applyRouterResults.
 */
package com.privavik.eclipse.struts2.editor.layout;

import com.privavik.eclipse.modeling.core.layout.GridLayout;
import com.privavik.eclipse.struts2.model.parts.Struts2DiagramEditPart;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.geom.YLineSegmentCursor;
import y.geom.YRectangle;
import y.layout.BufferedLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.MinNodeSizeStage;
import y.layout.router.GroupNodeRouterStage;
import y.layout.router.OrthogonalEdgeRouter;
import y.layout.router.ReducedSphereOfActionStage;

/**
 * A freeform layout manager for a graph editor that routes edges with
 * <code>yFiles</code>'s orthogonal edge router.
 */
public class Struts2LayoutManager extends FreeformLayout
{

    public static final int MIN_SPACING = 10;
    /**
     * Stays null until the first doRouting call; doRouting treats null as meaning that no routing
     * has been done yet.
     */
    protected OrthogonalEdgeRouter edgeRouter;
    protected GridLayout gridLayout;
    protected boolean autoLayoutDone;
    protected boolean forceOrthogonalReRouting;
    
    protected final Struts2DiagramEditPart diagramEditPart;
    
    /**
     * Creates a new LayoutManager for the specified editpart.
     * @param rootEditPart The editpart
     */
    public Struts2LayoutManager (Struts2DiagramEditPart rootEditPart) {
        this.diagramEditPart = rootEditPart;
        gridLayout = new GridLayout(this, MIN_SPACING, 150,150,50);
    }

    /**
     * Not called by this class's layout; subclasses call it to place children on the grid.
     */
    protected void doGridLayout (IFigure parent) {
        gridLayout.gridLayout(parent, false);
    }
    
    public void layout (final IFigure container) {
        // Only freeform placement happens here; no grid layout and no routing.
        super.layout(container);
    }

    public void doRouting() {
        DefaultLayoutGraph graph = diagramEditPart.getRootLayoutGraph();

        // One router instance serves both passes below, so its sphere of action must be set again
        // before each pass.
        if (edgeRouter != null) {
            // reroute the selected edges
            edgeRouter.setSphereOfAction((byte) 2);

            List selectedEdges = getSelectedEdges(diagramEditPart);
            // Each pass runs only when at least one matching flag is set, so an unchanged diagram
            // triggers no routing, but both passes can run in one call.
            if (selectedEdges.size() > 0) {
                new BufferedLayouter(
                    new MinNodeSizeStage(
                        new GroupNodeRouterStage(
                            new ReducedSphereOfActionStage(edgeRouter)))).doLayout(graph);
            }

            // reroute edges at the selected nodes
            edgeRouter.setSphereOfAction((byte) 4);
            if (getSelectedNodes(diagramEditPart).size() > 0) {
                new BufferedLayouter(
                    new MinNodeSizeStage(
                        new GroupNodeRouterStage(
                            new ReducedSphereOfActionStage(edgeRouter)))).doLayout(graph);
            }

        } else {
            // First call: build the router, route every edge, then reset all selection flags so
            // later calls start from a clean state.
            edgeRouter = createOrthogonalEdgeRouter();
            doFirstTimeRouting(graph, edgeRouter);
            deselectAllEdges(diagramEditPart);
            deselectAllNodes(diagramEditPart);
        }
        
        // Runs on every call, even when neither rerouting pass ran.
        diagramEditPart.applyRouterResults(graph);
    }

    protected OrthogonalEdgeRouter createOrthogonalEdgeRouter() {
        // The router is configured only once; if it already exists it is returned unchanged.
        if (edgeRouter == null) {
            edgeRouter = new OrthogonalEdgeRouter();
            edgeRouter.setMinimumDistance(25);
            edgeRouter.setMinimumDistanceToNode(15);

            edgeRouter.setRoutingStyle((byte) 2);
            edgeRouter.setCustomBorderCapacityEnabled(true);
            edgeRouter.setReroutingEnabled(true);
            edgeRouter.setCoupledDistances(false);
        }
        return edgeRouter;
    }

    protected void doFirstTimeRouting(DefaultLayoutGraph layoutGraph, OrthogonalEdgeRouter edgeRouter) {
        // route all edges
        edgeRouter.setSphereOfAction((byte) 0);
        new BufferedLayouter(
            new MinNodeSizeStage(
                new GroupNodeRouterStage(edgeRouter))).doLayout(layoutGraph);
        deselectAllEdges(diagramEditPart);
        deselectAllNodes(diagramEditPart);
    }
    
    /**
     * Returns the layout-graph edges whose edge-map flag is true, in the graph's edge-array order.
     */
    protected List<Edge> getSelectedEdges(Struts2DiagramEditPart editPart) {
        List<Edge> selectedEdges = new ArrayList<Edge>();
        DefaultLayoutGraph dLayoutGraph = editPart.getRootLayoutGraph();
        Edge edges[] = dLayoutGraph.getEdgeArray();
        for (int i = 0; i < edges.length; i++) {
            if (editPart.getEdgeMap().getBool(edges[i]))
                selectedEdges.add(edges[i]);
        }
        return selectedEdges;
    }

    /**
     * Same scan as getSelectedEdges, applied to nodes and the node map.
     */
    protected List<Node> getSelectedNodes(Struts2DiagramEditPart editPart) {
        List<Node> selectedNodes = new ArrayList<Node>();
        DefaultLayoutGraph dLayoutGraph = editPart.getRootLayoutGraph();
        Node nodes[] = dLayoutGraph.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
            if (editPart.getNodeMap().getBool(nodes[i]))
                selectedNodes.add(nodes[i]);
        }
        return selectedNodes;
    }
    
    protected void deselectAllNodes(Struts2DiagramEditPart editPart) {
        DefaultLayoutGraph dLayoutGraph = editPart.getRootLayoutGraph();
        Node nodes[] = dLayoutGraph.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
             editPart.getNodeMap().setBool(nodes[i],false);
        }
    }
    
    protected void deselectAllEdges(Struts2DiagramEditPart editPart) {
        DefaultLayoutGraph dLayoutGraph = editPart.getRootLayoutGraph();
        Edge edges[] = dLayoutGraph.getEdgeArray();
        for (int i = 0; i < edges.length; i++) {
             editPart.getEdgeMap().setBool(edges[i],false);
        }
    }

    protected void selectAllNodes(Struts2DiagramEditPart editPart) {
        DefaultLayoutGraph dLayoutGraph = editPart.getRootLayoutGraph();
        Node nodes[] = dLayoutGraph.getNodeArray();
        for (int i = 0; i < nodes.length; i++) {
             editPart.getNodeMap().setBool(nodes[i],true);
        }
    }
    
    protected void selectAllEdges(Struts2DiagramEditPart editPart) {
        DefaultLayoutGraph dLayoutGraph = editPart.getRootLayoutGraph();
        Edge edges[] = dLayoutGraph.getEdgeArray();
        for (int i=0;i<edges.length;i++) {
             editPart.getEdgeMap().setBool(edges[i],true);
        }
    }

    public void setConstraint (IFigure child, Object constraint) {
        // A null constraint is passed on without flagging anything or checking for crossing edges.
        if (constraint == null) {
            super.setConstraint(child, constraint);
            return;
        }
        Node yNode = (Node)diagramEditPart.getFigureNodeMap().get(child);
        diagramEditPart.getNodeMap().setBool(yNode, true);
        DefaultLayoutGraph layoutGraph = diagramEditPart.getRootLayoutGraph();
        // Copied because translateToAbsolute changes the rectangle in place and the original must
        // still reach the superclass in relative coordinates.
        Rectangle b = ((Rectangle)constraint).getCopy();
        child.translateToAbsolute(b);
        checkNodeEdgeIntersection(layoutGraph, new YRectangle(b.x,b.y,b.width,b.height),diagramEditPart.getEdgeMap());
        super.setConstraint(child, constraint);
    }
    
    /**
     * Walks the edge's current path segment by segment and stops at the first segment that touches
     * the bounds; a path with no segments returns false.
     */
    protected boolean intersects (DefaultLayoutGraph graph, Edge edge, YRectangle nodeBounds) {
        YLineSegmentCursor lsC = graph.getPath(edge).lineSegments();
        while (lsC.ok()) {
            if (lsC.lineSegment().intersects(nodeBounds))
                return true;
            lsC.next();
        }
        return false;
    }
    
    /**
     * Only ever sets flags, so edges flagged earlier stay flagged even when they no longer cross
     * the node.
     */
    protected void checkNodeEdgeIntersection(DefaultLayoutGraph layoutGraph,
                                             YRectangle nodeBounds,
                                             EdgeMap edgeMap) {
        EdgeCursor ec = layoutGraph.edges();
        while (ec.ok()) {
            Edge edge = ec.edge();
            if (intersects(layoutGraph, edge, nodeBounds))
                edgeMap.setBool(edge,true);
            ec.next();
        }
    }

    protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
        Dimension d = super.calculatePreferredSize(container, wHint, hHint);
        return d;
    }
    
}
