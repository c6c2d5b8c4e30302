/*
 * Data record holding one string value, read and replaced.
 */
package com.privavik.eclipse.code.monitor.collector;

public interface IMetricsStringRecord extends IMetricsDataRecord {

	String getValue();

	void setValue(String newValue);

}
