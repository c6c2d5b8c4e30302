/*
 * Record type for a single true/false value at one metrics tree path.
 */
package com.privavik.eclipse.monitor.collector;

public interface IMetricsBooleanRecord extends IMetricsDataRecord {

	boolean getValue();

	void setValue(boolean d);
}
