package com.privavik.eclipse.monitor;

import com.privavik.eclipse.monitor.collector.IMetricsDataRecord;

/**
 * Listens to changes in the metrics tree in a given node.
 */
public interface IMetricsListener {

	/**
	 * Defines what kind of change occurred in the recorded data.
	 */
	public enum ChangeType {
		/**
		 * This names only the kind of change. The new value has to be read from the target record.
		 */
		INCREMENT, DECREMENT, SET
	}

	/**
	 * Tells the data has changed in any way.
	 * 
	 * @param type
	 *            the type of change
	 * @param target
	 *            the record modified with this update
	 */
	void changed(ChangeType type, IMetricsDataRecord target);
}
