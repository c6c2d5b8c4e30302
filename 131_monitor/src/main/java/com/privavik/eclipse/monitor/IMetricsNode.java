package com.privavik.eclipse.monitor;

import org.eclipse.core.runtime.IPath;

/**
 * Common base for the elements of the metrics tree which can have a path that
 * locates them within the tree.
 */
public interface IMetricsNode {
	/**
	 * Returns the path which identifies this node
	 * 
	 * @return node's path
	 */
	IPath getPath();

	/**
	 * Returns the name of this node as a string
	 * 
	 * @return node's name
	 */
	String getName();

	/**
	 * Tells whether the node carries the data.
	 * 
	 * @return true if the node is IMetricsData.
	 * @see IMetricsData
	 * @see IMetricsContainer
	 */
	boolean hasData();
}
