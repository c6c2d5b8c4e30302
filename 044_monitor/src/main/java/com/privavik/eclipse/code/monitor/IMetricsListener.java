/*
 * Callback that is told how a data record changed: incremented, decremented or set.
 */
package com.privavik.eclipse.code.monitor;

import com.privavik.eclipse.code.monitor.collector.IMetricsDataRecord;

public interface IMetricsListener {

	public static enum ChangeType {
		INCREMENT, DECREMENT, SET;
	}
	
	public void changed(ChangeType changeType, IMetricsDataRecord record);
	
}
