package com.privavik.eclipse.code.monitor;

public interface IMetricsVisitor {

	/**
	 * @param node
	 * @return false if you do not want to go deeper in to specified node
	 */
	public boolean accept(IMetricsContainer node);
	
	/**
	 * Called for each data node; only container visits can stop descent.
	 */
	public void accept(IMetricsData data);

}
