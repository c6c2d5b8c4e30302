/*
 * Holds one boolean metric under a path, starting false; setValue takes the collector's shared
 * lock and notifies listeners with SET, and clean resets the value to false.
 */
package com.privavik.eclipse.monitor.internal.collector;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsListener;
import com.privavik.eclipse.monitor.collector.IMetricsBooleanRecord;

import org.eclipse.core.runtime.IPath;

public class MetricsBooleanRecord extends MetricsDataRecord implements
		IMetricsBooleanRecord {

	private boolean value = false;
	
	public MetricsBooleanRecord(MetricsCollector collector, IPath path) {
		super(collector, DataType.BOOLEAN, path);
	}

	@Override
	public String saveToString() {
		// Only true is saved; false gives null, the same as a record that was never set.
		return value ? "true" : null;
	}
	
	@Override
	public boolean getValue() {
		return value;
	}
	
	@Override
	public void setValue(boolean value) {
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
		value = false;
	}

}
