/*
 * Tree node that holds children, found by a string or IPath name path and walked by visitors.
 */
package com.privavik.eclipse.code.monitor;

import org.eclipse.core.runtime.IPath;

public interface IMetricsContainer extends IMetricsNode {

	IMetricsNode[] getChildren();

	IMetricsNode getChild(String namePath);

	IMetricsNode getChild(IPath namePath);

	void visitChildren(IMetricsVisitor visitor);

}
