package com.privavik.eclipse.monitor;

/**
 * Traverses the metrics tree.
 */
public interface IMetricsVisitor {
	/**
	 * Decides whether a container should be visited and accepted by this
	 * visitor.
	 * 
	 * @param container
	 *            the container for which this decision should be made.
	 * @return true if the container should be visited (a .accept() method should be called in the future) or false if we don't
	 * want to get to that branch of the node tree.
	 */
	boolean accept(IMetricsContainer container);

	/**
	 * Accepts a data element within the metrics tree.
	 * 
	 * @param data
	 *            the element to accept from within the tree
	 */
	void accept(IMetricsData data);
}
