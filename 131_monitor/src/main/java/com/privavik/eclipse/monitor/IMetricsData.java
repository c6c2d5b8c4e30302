package com.privavik.eclipse.monitor;

import java.util.Date;

/**
 * Represents a data element in the metrics tree.
 */
public interface IMetricsData extends IMetricsNode {
	/**
	 * Tells the type of the data present in the node.
	 * 
	 * @return the type of the data
	 * @see DataType
	 */
	DataType getDataType();

	/**
	 * Returns the value as a string.
	 * 
	 * @param date
	 *            the date for the data
	 * @return the string value
	 */
	String getStringValue(Date date);

	/**
	 * Returns the value as boolean.
	 * 
	 * @param date
	 *            the date for the data
	 * @return the boolean value
	 */
	boolean getBooleanValue(Date date);

	/**
	 * Returns the value as a long integer value. Will return 0 if the node
	 * contains nonlong data type.
	 * 
	 * @param date
	 *            the date for the data
	 * @return the long integer value
	 * @see IMetricsData#getDataType()
	 */
	long getLongIntValue(Date date);

	/**
	 * Returns the value as a long integer value for the given period. Will
	 * return 0 if the node contains nonlong data type.
	 * 
	 * @param start
	 *            the start date of the period
	 * @param end
	 *            the end date of the period
	 * @return the long integer value
	 * @see IMetricsData#getDataType()
	 */
	long getLongIntValue(Date start, Date end);
}
