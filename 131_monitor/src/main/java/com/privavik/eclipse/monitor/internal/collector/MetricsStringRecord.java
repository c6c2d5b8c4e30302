/*
 * Holds one string metric under a path, starting empty; setValue takes the collector's shared lock
 * and notifies listeners with SET, and clean resets it to empty.
 */
package com.privavik.eclipse.monitor.internal.collector;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsListener;
import com.privavik.eclipse.monitor.collector.IMetricsStringRecord;

import org.eclipse.core.runtime.IPath;

public class MetricsStringRecord extends MetricsDataRecord implements IMetricsStringRecord {

	private String value = "";

	public MetricsStringRecord(MetricsCollector collector, IPath path) {
		super(collector, DataType.STRING, path);
	}
	
	@Override
	public String saveToString() {
		// Empty and null both save as null, so a cleared or null value looks the same as an unset
		// one.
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
