package com.privavik.eclipse.monitor;

import org.eclipse.core.runtime.IPath;

/**
 * Represents a container element in the metrics tree.
 */
public interface IMetricsContainer extends IMetricsNode {
	/**
	 * Returns all the children (either data or container nodes).
	 * 
	 * @return array of children
	 */
	IMetricsNode[] getChildren();

	/**
	 * Returns a child of this container with the given name.
	 * 
	 * @param name
	 *            the name of the child
	 * @return the child or null if not found
	 */
	IMetricsNode getChild(String name);

	/**
	 * Returns a node using a path which is relative to this node
	 * 
	 * @param relativePath
	 *            the path relative to this node
	 * @return the node at that path
	 */
	IMetricsNode getChild(IPath relativePath);
	
	/**
	 * Performs a depth-first visit operation on each children, possibly making
	 * use of the visitor's negating response to the {@link IMetricsContainer}
	 * visit.
	 * 
	 * @param visitor
	 *            the visitor to use
	 */
	void visitChildren(IMetricsVisitor visitor);
}
