/*
 * Record type for a single text value at one metrics tree path.
 */
package com.privavik.eclipse.monitor.collector;

public interface IMetricsStringRecord extends IMetricsDataRecord {

	String getValue();

	void setValue(String s);
}
