package com.privavik.eclipse.monitor;

import java.util.Date;

import org.eclipse.core.runtime.IPath;

/**
 * This interface is a working interface for exporting data areas. The life
 * cycle is as follows:
 * 
 * <ol>
 * <li>call setRange()
 * <li>visit the tree using a IMetricsVisitor ensuring the query is it limited
 * to get valid metdata using IMetricsData.getXXXValue()
 * <li>call getDescription() to get the contents of the area
 * <li>call reset() to release all resources
 * </ol>
 */
public interface IDescribingMetricsVisitor extends IMetricsVisitor {

	/**
	 * Sets the date range for computing metadata.
	 * 
	 * @param start
	 *            start date
	 * @param end
	 *            end date
	 */
	void setRange(Date start, Date end);

	/**
	 * Returns the description of the exported area.
	 * 
	 * @return the description
	 */
	String getDescription();	
	
	/**
	 * Returns the metrics node path for this exported area.
	 * 
	 * @return the path
	 */
	IPath getNodePath();

	/**
	 * Resets the data describing the area.
	 */
	void reset();
}
