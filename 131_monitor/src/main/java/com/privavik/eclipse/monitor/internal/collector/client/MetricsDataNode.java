/*
 * Leaf node that answers value queries for its path by asking the root, which looks the path up
 * under a per-day key; the ranged query adds up the daily long values.
 */
package com.privavik.eclipse.monitor.internal.collector.client;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsData;

import java.util.Date;
import java.util.GregorianCalendar;

import org.eclipse.core.runtime.IPath;

public class MetricsDataNode extends MetricsContainerNode implements
		IMetricsData {

	private DataType dataType;

	public MetricsDataNode(MetricsRootNode root, IPath path) {
		super(root, path);
	}

	public boolean hasData() {
		return true;
	}

	public DataType getDataType() {
		if (this.dataType == null) {
			this.dataType = this.root.determineDataType(getPath());
		}
		return this.dataType;
	}

	public String getStringValue(Date date) {
		return this.root.getValue(getPath(), date);
	}

	public boolean getBooleanValue(Date date) {
		String value = this.root.getValue(getPath(), date);
		// A missing value parses as false.
		return Boolean.parseBoolean(value);
	}

	public long getLongIntValue(Date date) {
		return this.root.getLongIntValue(getPath(), date);
	}

	public long getLongIntValue(Date start, Date end) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(start);
		c.set(GregorianCalendar.HOUR_OF_DAY, 0);
		c.set(GregorianCalendar.MINUTE, 0);
		c.set(GregorianCalendar.SECOND, 0);
		c.set(GregorianCalendar.MILLISECOND, 0);
		long endTime = end.getTime();
		long result = 0;
		// Walks days from the start's midnight while that midnight is not after end: a start at
		// 10:00 on day 1 and an end at 09:00 on day 3 sums days 1, 2 and 3.
		while (c.getTimeInMillis() <= endTime) {
			result += getLongIntValue(c.getTime());
			c.add(GregorianCalendar.DATE, 1);
		}
		return result;
	}

}
