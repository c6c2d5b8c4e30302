package com.privavik.eclipse.code.monitor.collector;

import com.privavik.eclipse.code.monitor.DataType;

import org.eclipse.core.runtime.IPath;

/**
 * Gives metrics providers access to the data records of one target.
 */
public interface IMetricsCollector {

	/**
	 * @return collector target ({@link DataTarget#SERVER} or {@link DataTarget#CLIENT}
	 */
	DataTarget getDataTarget();

	/**
	 * Use this method if data record type is not fixed at compile time
	 */
	IMetricsDataRecord getMetricsDataRecord(IPath path, DataType type);

	/**
	 * Typed shortcut; command counting fetches a long record by path on every call and increments
	 * it.
	 */
	IMetricsLongIntRecord getMetricsLongIntRecord(IPath path);
	
	IMetricsBooleanRecord getMetricsBooleanRecord(IPath path);
	
	IMetricsStringRecord getMetricsStringRecord(IPath path);

}
