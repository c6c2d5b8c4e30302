package com.privavik.eclipse.monitor.collector;

import com.privavik.eclipse.monitor.DataType;

import org.eclipse.core.runtime.IPath;

/**
 * Interface for the provider of the API to be used for collecting metrics
 * data.
 */
public interface IMetricsCollector {
	
	/**
	 * Tells providers whether this collector feeds the client repository or the server.
	 * AbstractCommandsMetricsProvider keeps only a CLIENT collector and ignores SERVER ones, so
	 * this value decides whether any command counting starts at all.
	 */
	public DataTarget getDataTarget();

	/**
	 * Returns or creates a metrics data record for the given data feed path.
	 * 
	 * @param path
	 *            path in metrics tree
	 * @param type
	 *            data feed type
	 * @return the data recorder for given path
	 */
	IMetricsDataRecord getMetricsDataRecord(IPath path, DataType type);

	/**
	 * Returns or creates a metrics long integer data feed recorder for the given
	 * path.
	 * 
	 * @param path
	 *            path in metrics tree
	 * @return the data recorder for given path
	 * @see DataType#LONG_INT
	 */
	IMetricsLongIntRecord getMetricsLongIntRecord(IPath path);

	/**
	 * Returns or creates a metrics boolean data feed recorder for the given
	 * path.
	 * 
	 * @param path
	 *            path in metrics tree
	 * @return the data recorder for given path
	 * @see DataType#BOOLEAN
	 */
	IMetricsBooleanRecord getMetricsBooleanRecord(IPath path);

	/**
	 * Returns or creates a metrics string data feed recorder for the given path.
	 * 
	 * @param path
	 *            path in metrics tree
	 * @return the data feed recorder for given path
	 * @see DataType#STRING
	 */
	IMetricsStringRecord getMetricsStringRecord(IPath path);

}
