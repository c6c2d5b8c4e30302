/*
 * Keeps the date range given to setRange for reading long values, and descends into every
 * container.
 */
package com.privavik.eclipse.code.monitor;

import java.util.Date;

public abstract class BaseDescribingMetricsVisitor implements IDescribingMetricsVisitor {

	private Date start;
	private Date end;

	protected long getLongIntValue(IMetricsData data) {
		return data.getLongIntValue(start, end);
	}

	public boolean accept(IMetricsContainer node) {
		return true;
	}

	public void setRange(Date start, Date end) {
		this.start = start;
		this.end = end;
	}

}
