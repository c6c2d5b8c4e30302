/*
 * Holds one long metric that can be set, increased or decreased. Each change runs under the
 * collector's shared lock and notifies listeners with SET, INCREMENT or DECREMENT.
 */
package com.privavik.eclipse.code.monitor.internal.collector;

import com.privavik.eclipse.code.monitor.DataType;
import com.privavik.eclipse.code.monitor.IMetricsListener;
import com.privavik.eclipse.code.monitor.collector.IMetricsLongIntRecord;

import org.eclipse.core.runtime.IPath;

/**
 * Metrics data record holding a long integer value.
 */
public class MetricsLongIntRecord extends MetricsDataRecord implements IMetricsLongIntRecord {
	private long value = 0;

	public MetricsLongIntRecord(MetricsCollector collector, IPath path) {
		super(collector, DataType.LONG_INT, path);
	}
	
	@Override
	public String saveToString() {
		// Zero, the initial and cleaned value, saves as null, while 42 saves as "42".
		return value != 0 ? Long.toString(value) : null;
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
		// Non-positive amounts are ignored with no listener call: inc(5) on 3 gives 8, and inc(-2)
		// leaves 3. The sum wraps past Long.MAX_VALUE.
		if (toAdd > 0) {
			startWrite();
			try {
				this.value += toAdd;
				changed(IMetricsListener.ChangeType.INCREMENT);
			} finally {
				endWrite();
			}
		}
	}
	
	@Override
	public void dec(long toSubstract) {
		// As with inc, only positive amounts subtract, so dec(0) and dec(-1) do nothing.
		if (toSubstract > 0) {
			startWrite();
			try {
				this.value -= toSubstract;
				changed(IMetricsListener.ChangeType.DECREMENT);
			} finally {
				endWrite();
			}
		}
	}


	@Override
	protected void clean() {
		value = 0;
	}

}
