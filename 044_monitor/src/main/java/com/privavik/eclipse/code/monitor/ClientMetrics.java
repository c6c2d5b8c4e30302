/*
 * Static helpers that read long values from the metrics tree built by the MetricsManager singleton
 * for a date range. A missing root, a missing node or a node of the wrong kind yields 0.
 */
package com.privavik.eclipse.code.monitor;

import com.privavik.eclipse.code.monitor.internal.MetricsManager;

import java.util.Calendar;
import java.util.Date;

public class ClientMetrics {

	public static IMetricsContainer getRootNode(Date start, Date end) {
		return MetricsManager.getInstance().getRootNode(start, end);
	}
	
	public static void addMetricsListener(String nodeId, IMetricsListener listener) {
		MetricsManager.getInstance().addMetricsListener(nodeId, listener);
	}

	public static final long getMetricsValue(String nodeId) {
    	// Starting at the epoch covers every value recorded up to now.
    	Date start = new Date(0);
    	Date now = new Date();
    	IMetricsContainer container = getRootNode(start, now);
    	if (container != null) {
    		IMetricsNode node = container.getChild(nodeId);
    		if (node instanceof IMetricsData) {
    			IMetricsData data = (IMetricsData) node;
    			return data.getLongIntValue(start, now);
    		}
    	}
    	return 0;
    }

	/**
	 * Sums the values of the children of this node over the last year
	 */
	public static long getSumOfLastYearValues(String nodeId) {
		Calendar calendar = Calendar.getInstance();
		Date end = calendar.getTime(); // now
		// The range runs from this moment one calendar year ago up to now; for example, noon today
		// gives noon on the same date last year.
		calendar.add(Calendar.YEAR, -1); // a year ago
		Date start = calendar.getTime();
		return getSumOfChildrenValues(nodeId, start, end);
	}

	public static long getSumOfChildrenValues(String nodeId, Date start, Date end) {
		IMetricsContainer container = getRootNode(start, end);
		if (container != null) {
			IMetricsNode node = container.getChild(nodeId);
			if (node instanceof IMetricsContainer) {
				IMetricsContainer statsNode = (IMetricsContainer) node;
				long sum = 0;
				// Only direct children that hold data are summed; nested containers are skipped
				// rather than searched.
				for (IMetricsNode yearNode : statsNode.getChildren())
					if (yearNode instanceof IMetricsData)
						sum += ((IMetricsData) yearNode).getLongIntValue(start, end);
				return sum;
			}
		}
		return 0;
	}

}
