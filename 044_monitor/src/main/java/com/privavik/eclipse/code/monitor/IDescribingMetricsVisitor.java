/*
 * Metrics visitor that also takes a date range and reports a description and a node path.
 */
package com.privavik.eclipse.code.monitor;

import java.util.Date;

import org.eclipse.core.runtime.IPath;

public interface IDescribingMetricsVisitor extends IMetricsVisitor {
	
	public void setRange(Date start, Date end);
	
	public String getDescription();

	public IPath getNodePath();

	public void reset();

}
