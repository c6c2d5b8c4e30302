/*
 * Stored metrics value at a path, with its type, a string form and an attached temporary object.
 */
package com.privavik.eclipse.code.monitor.collector;

import com.privavik.eclipse.code.monitor.DataType;

import org.eclipse.core.runtime.IPath;

public interface IMetricsDataRecord {

	DataType getDataType();

	IPath getPath();

	String saveToString();

	Object getTemporaryData();
	
	void setTemporaryData(Object data);

}
