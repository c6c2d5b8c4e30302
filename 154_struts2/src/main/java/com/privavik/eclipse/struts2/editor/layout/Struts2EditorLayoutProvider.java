/*
 * Runs a yFiles layouter over any Struts2EditorGraph by copying it into a fresh DefaultLayoutGraph
 * and writing the results back. Each call to layout rebuilds the target graph and its maps. Each
 * source node becomes a node with the same bounds. An edge is copied only when both of its ends
 * were copied, and it keeps its path only if that path has bends. After the buffered layout, every
 * node's new bounds and every copied edge's path go back to the source graph through the maps.
 */
package com.privavik.eclipse.struts2.editor.layout;

import java.util.HashMap;
import java.util.Map;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.geom.YPointPath;
import y.geom.YRectangle;
import y.layout.BufferedLayouter;
import y.layout.DefaultLayoutGraph;
import y.layout.DefaultNodeLayout;
import y.layout.Layouter;
import y.layout.NodeLayout;

public class Struts2EditorLayoutProvider {
	private Struts2EditorGraph sourceGraph;
	private Layouter layouter;
	
	/**
	 * These fields are rebuilt by each layout call. nodeMap and edgeMap lead from target elements
	 * back to source objects, and reversedNodeMap leads from source nodes to target nodes for edge
	 * creation.
	 */
	private DefaultLayoutGraph targetGraph;
	private Map<Node, Object> nodeMap;
	private Map<Object, Node> reversedNodeMap;
	private Map<Edge, Object> edgeMap;
	
	public Struts2EditorLayoutProvider(Struts2EditorGraph sourceGraph, Layouter layouter) {
		this.sourceGraph = sourceGraph;
		this.layouter = layouter;
	}
	
	public Struts2EditorGraph getSourceGraph() {
		return this.sourceGraph;
	}
	
	public Layouter getLayouter() {
		return this.layouter;
	}
	
	public void setSourceGraph(Struts2EditorGraph sourceGraph) {
		this.sourceGraph = sourceGraph;
	}
	
	public void setLayouter(Layouter layouter) {
		this.layouter = layouter;
	}
	
	public void layout() {
		createTargetGraph();
		calculateTargetLayout();
		applyLayout();
	}
	
	private void applyLayout() {
		NodeCursor nc = targetGraph.nodes();
		while (nc.ok()) {
			Node node = nc.node();
			NodeLayout layout = targetGraph.getNodeLayout(node);
			YRectangle bounds = new YRectangle(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
			sourceGraph.setNodeBounds(nodeMap.get(node), bounds);
			nc.next();
		}
		
		EdgeCursor ec = targetGraph.edges();
		while (ec.ok()) {
			Edge edge = ec.edge();
			sourceGraph.setPath(edgeMap.get(edge), targetGraph.getPath(edge));
			ec.next();
		}
	}

	private void calculateTargetLayout() {
		new BufferedLayouter(layouter).doLayout(targetGraph);
	}
	
	private void createTargetGraph() {
		// initialize target graph
		targetGraph = new DefaultLayoutGraph();
		
		// create node and edge object maps
		createMaps();
		
		// create nodes
		createTargetNodes();
		
		// create edges
		createTargetEdges();
	}
	
	private void createTargetEdges() {
		for (Object sourceEdge : sourceGraph.getEdges()) {
			Object sourceNode = sourceGraph.getSourceNode(sourceEdge);
			Object targetNode = sourceGraph.getTargetNode(sourceEdge);
			Node source = reversedNodeMap.get(sourceNode);
			Node target = reversedNodeMap.get(targetNode);
			// Edges whose end objects were not returned by getNodes are skipped, so applyLayout
			// gives them no new path.
			if (null != source && null != target) {
				Edge edge = targetGraph.createEdge(source, target);
				YPointPath path = sourceGraph.getPath(sourceEdge);
				// A two-point path holds only its end points, so it is left to the layouter; only
				// paths with bend points are copied in.
				if (path.length() > 2) {
					targetGraph.setPath(edge, path);
				}
				edgeMap.put(edge, sourceEdge);
			}
		}
	} 
	
	private void createTargetNodes() {
		for (Object sourceNode : sourceGraph.getNodes()) {
			YRectangle bounds = sourceGraph.getNodeBounds(sourceNode);
			Node target = targetGraph.createNode();
			targetGraph.setLayout(target , new DefaultNodeLayout(bounds.x, bounds.y, bounds.width, bounds.height));
			nodeMap.put(target, sourceNode);
			reversedNodeMap.put(sourceNode, target);
		}
	}
	
	private void createMaps() {
		nodeMap = new HashMap<Node, Object>();
		reversedNodeMap = new HashMap<Object, Node>();
		edgeMap = new HashMap<Edge, Object>();
	}
}
