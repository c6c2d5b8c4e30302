/*
 * Holds one long counter under a path, starting at 0; set, inc and dec each take the collector's
 * shared lock and notify listeners with SET, INCREMENT or DECREMENT.
 */
package com.privavik.eclipse.monitor.internal.collector;

import com.privavik.eclipse.monitor.DataType;
import com.privavik.eclipse.monitor.IMetricsListener;
import com.privavik.eclipse.monitor.collector.IMetricsLongIntRecord;

import org.eclipse.core.runtime.IPath;

public class MetricsLongIntRecord extends MetricsDataRecord implements IMetricsLongIntRecord {

	private long value = 0L;

	public MetricsLongIntRecord(MetricsCollector collector, IPath path) {
		super(collector, DataType.LONG_INT, path);
	}
	
	@Override
	public String saveToString() {
		return value != 0L ? Long.toString(value) : null;
	}
	
	@Override
	public long getValue() {
		return value;
	}
	
	@Override
	public void setValue(long value) {
		startWrite();
		try {
			this.value = value;
			changed(IMetricsListener.ChangeType.SET);
		} finally {
			endWrite();
		}
	}
	
	@Override
	public void inc(long toAdd) {
		// Non-positive amounts are ignored and send no notification: inc(0) or inc(-3) leaves the
		// value unchanged, while from 5, inc(3) gives 8.
		if (toAdd > 0L) {
			startWrite();
			try {
				value += toAdd;
				changed(IMetricsListener.ChangeType.INCREMENT);
			} finally {
				endWrite();
			}
		}
	}
	
	@Override
	public void dec(long toSubstract) {
		// Same rule as inc; from 2, dec(5) gives -3, which saveToString writes as "-3".
		if (toSubstract > 0L) {
			startWrite();
			try {
				value -= toSubstract;
				changed(IMetricsListener.ChangeType.DECREMENT);
			} finally {
				endWrite();
			}
		}
	}
	
	@Override
	protected void clean() {
		value = 0L;
	}
	
}
