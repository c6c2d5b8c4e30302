/*
 * Holds one string metric, starting as an empty string. setValue replaces it under the collector's
 * shared lock and notifies listeners with SET.
 */
package com.privavik.eclipse.code.monitor.internal.collector;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsListener;
import com.privavik.eclipse.code.monitor.collector.IMetricsStringRecord;

import org.eclipse.core.runtime.IPath;

public class MetricsStringRecord extends MetricsDataRecord implements IMetricsStringRecord {
	private String value = "";

	public MetricsStringRecord(MetricsCollector collector, IPath path) {
		super(collector, DataType.STRING, path);
	}
	
	@Override
	public String saveToString() {
		// Both null and the empty string save as null, so either counts as no data.
		return value == null || value.isEmpty() ? null : value;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		startWrite();
		try {
			// Null is stored as given, and getValue then returns null.
			this.value = value;
			changed(IMetricsListener.ChangeType.SET);
		} finally {
			endWrite();
		}
	}

	@Override
	protected void clean() {
		value = "";
	}
}
