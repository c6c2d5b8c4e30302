package com.privavik.eclipse.struts2.editor.layout;

import y.geom.YPointPath;
import y.geom.YRectangle;

/**
 * Abstracts a diagram as untyped node and edge objects, so a layout can read and write node bounds
 * and edge paths and look up each edge's end nodes.
 */
public interface Struts2EditorGraph {
	public Iterable<?> getNodes();

	public Iterable<?> getEdges();
	
	public YRectangle getNodeBounds(Object node);
	
	public void setNodeBounds(Object node, YRectangle bounds);
	
	public Object getSourceNode(Object edge);
	
	public Object getTargetNode(Object edge);
	
	public YPointPath getPath(Object edge);
	
	public void setPath(Object edge, YPointPath path);
}
