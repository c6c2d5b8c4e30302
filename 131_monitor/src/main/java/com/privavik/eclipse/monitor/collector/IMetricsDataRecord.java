package com.privavik.eclipse.monitor.collector;

import com.privavik.eclipse.monitor.DataType;

import org.eclipse.core.runtime.IPath;

/**
 * Metrics data record. Objects of this type represent a data point in the
 * metrics tree.
 */
public interface IMetricsDataRecord {
	/**
	 * Returns the type of the data in this record
	 * 
	 * @return data type
	 * @see DataType
	 */
	DataType getDataType();

	/**
	 * Returns the metrics tree path to this record
	 * 
	 * @return the path within the tree
	 */
	IPath getPath();

	/**
	 * Construct a string representation of this metrics data record. This
	 * representation is intended to be used in storage of the data repository.
	 * 
	 * @return the string which can be later parsed into this instance
	 */
	String saveToString();

	/**
	 * Returns a reference to the data which is held inside the record only while
	 * the data record remains inside the data repository.
	 * 
	 * @return whatever was set as temporary data
	 */
	Object getTemporaryData();

	/**
	 * Marks this data record with a temporary data - an object which does not
	 * have value to the monitoring, but allows the plug-in to correlate it with
	 * an object inside the plug-in.
	 * 
	 * @param payload
	 *            the object to attach
	 */
	void setTemporaryData(Object payload);
}
