package com.privavik.eclipse.monitor;

import com.privavik.eclipse.monitor.internal.MetricsManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Provides access to the contents of the metrics repository.
 */
public class ClientMetrics {

	/**
	 * Retrieves the root node for the metrics tree.
	 * 
	 * @param start
	 *            the start date for the monitoring period selected by the user
	 * @param end
	 *            the end date for the monitoring period selected by the user
	 * @return the root container of the metrics tree
	 */
	public static IMetricsContainer getRootNode(Date start, Date end) {
		return MetricsManager.getInstance().getRootNode(start, end);
	}

	/**
	 * Registers a listener for the specified data feed within the metrics tree,
	 * which will be called when the data value has been updated. The path
	 * within the tree is separated by forward slashes.
	 * 
	 * @param path
	 *            the data feed path
	 * @param listener
	 *            the listener to register
	 */
	public static void addMetricsListener(String path, IMetricsListener listener) {
		MetricsManager.getInstance().addMetricsListener(path, listener);
	}

	/**
	 * Returns the value within the metrics data repository for the specified
	 * data feed. This is valid only for LONGINT data feeds.
	 * 
	 * @param path
	 *            the metrics tree path to be read
	 * @return the longint value in the data feed
	 */
	public static final long getMetricsValue(String path) {
		// Date(0) is the epoch, so the range spans all recorded history up to now.
		Date start = new Date(0);
		Date end = new Date();
		IMetricsContainer root = getRootNode(start, end);
		if (root == null)
			return 0;

		// A missing node or a container yields 0, which cannot be told apart from a stored zero.
		IMetricsNode node = root.getChild(path);
		if (node instanceof IMetricsData)
			return ((IMetricsData) node).getLongIntValue(start, end);

		return 0;
	}

	/**
	 * Returns the sum of values present in all the data children of the
	 * metrics data repository container at the given path. This utility takes
	 * a timeframe of the last year, ending at the current time.
	 * 
	 * @param path
	 *            the path to enumerate
	 * @return the sum of values of all children of that node
	 */
	public static long getSumOfLastYearValues(String path) {
		Calendar cal = Calendar.getInstance();

		// end must be read before cal.add, because add changes the calendar in place. The range
		// ends now and starts at the same instant one year earlier.
		Date end = cal.getTime();
		cal.add(Calendar.YEAR, -1);
		Date start = cal.getTime();

		return getSumOfChildrenValues(path, start, end);
	}

	/**
	 * Returns the sum of values for the period for leaf nodes in a container.
	 * If the node at given path is not a container, 0 is returned. Children
	 * that are not IMetricsData are skipped.
	 * 
	 * @param path
	 *            the path of the container
	 * @param start
	 *            the start date
	 * @param end
	 *            the end date
	 * @return the sum of the values
	 * 
	 */
	public static long getSumOfChildrenValues(String path, Date start, Date end) {

		IMetricsContainer root = getRootNode(start, end);
		// With no metrics tree available, the sum is 0.
		if (root == null)
			return 0;

		IMetricsNode node = root.getChild(path);

		if (!(node instanceof IMetricsContainer)) {
			return 0;
		}

		IMetricsNode[] children = ((IMetricsContainer) node).getChildren();
		long sum = 0;

		// Only direct data children are summed, and nested containers are not descended. Non-long
		// feeds add 0, and an overflowing sum wraps silently.
		for (IMetricsNode child : children) {
			if (child instanceof IMetricsData) {
				sum += ((IMetricsData) child).getLongIntValue(start, end);
			}
		}

		return sum;
	}

}
