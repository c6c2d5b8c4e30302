/*
 * Data record holding one long value, set directly or changed by steps.
 */
package com.privavik.eclipse.code.monitor.collector;

public interface IMetricsLongIntRecord extends IMetricsDataRecord {
	
	long getValue();

	void setValue(long newValue);

	void inc(long add);

	void dec(long sub);

}
