/*
 * Common node of the metrics tree, with a path and a name.
 */
package com.privavik.eclipse.code.monitor;

import org.eclipse.core.runtime.IPath;

public interface IMetricsNode {

	IPath getPath();

	String getName();

	boolean hasData();

}
