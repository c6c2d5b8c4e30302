/*
 * Leaf node holding one typed value, read at a point in time, or as a long over a range.
 */
package com.privavik.eclipse.code.monitor;

import java.util.Date;

public interface IMetricsData extends IMetricsNode {

	public DataType getDataType();

	public String getStringValue(Date timestamp);

	public boolean getBooleanValue(Date timestamp);

	public long getLongIntValue(Date timestamp);

	public long getLongIntValue(Date start, Date end);

}
