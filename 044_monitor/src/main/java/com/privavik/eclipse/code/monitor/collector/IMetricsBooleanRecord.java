/*
 * Data record holding one boolean value, read and replaced.
 */
package com.privavik.eclipse.code.monitor.collector;

public interface IMetricsBooleanRecord extends IMetricsDataRecord {

	boolean getValue();

	void setValue(boolean newValue);

}
