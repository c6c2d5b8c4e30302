/*
 * Holds one boolean metric for a MetricsCollector, starting at false, and notifies the record's
 * listeners with SET on each write.
 */
package com.privavik.eclipse.code.monitor.internal.collector;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsListener;
import com.privavik.eclipse.code.monitor.collector.IMetricsBooleanRecord;

import org.eclipse.core.runtime.IPath;

public class MetricsBooleanRecord extends MetricsDataRecord implements
		IMetricsBooleanRecord {
	private boolean value = false;

	public MetricsBooleanRecord(MetricsCollector collector, IPath path) {
		super(collector, DataType.BOOLEAN, path);
	}
	
	@Override
	public String saveToString() {
		// Only true produces text. False, the initial and cleaned state, yields null.
		return value ? "true" : null;
	}

	@Override
	public boolean getValue() {
		return value;
	}

	@Override
	public void setValue(boolean value) {
		// Holds the collector's shared lock across the write and the listener calls.
		startWrite();
		try {
			this.value = value;
			changed(IMetricsListener.ChangeType.SET);
		} finally {
			endWrite();
		}
	}

	@Override
	protected void clean() {
		// Run by the collector's cleanRecords under its exclusive lock, without listener
		// notification.
		value = false;
	}

}
