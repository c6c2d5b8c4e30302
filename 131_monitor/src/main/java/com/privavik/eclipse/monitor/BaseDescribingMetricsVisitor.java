package com.privavik.eclipse.monitor;

import java.util.Date;

/**
 * Basic implementation of a IDescribingMetricsVisitor. Meant to be used in one way only - setRange, collect metadata using getXXXValue,
 * and create the outcome.
 *
 */
public abstract class BaseDescribingMetricsVisitor implements IDescribingMetricsVisitor {
	/**
	 * time range for query
	 */
	private Date start, end;

	/**
	 * Utility method for subclasses.
	 * 
	 * @see IMetricsData#getLongIntValue(Date, Date)
	 */
	protected long getLongIntValue(IMetricsData data) {
		// start and end stay null until setRange is called, so setRange must come first.
		return data.getLongIntValue(start, end);
	}

	/**
	 * Every container is accepted, so the whole tree is visited. Subclasses override this to prune
	 * branches.
	 */
	public boolean accept(IMetricsContainer container) {
		return true;
	}

	public void setRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

}
