/*
 * Base for nodes that have children: child lists and lookups are answered by the root node from
 * this node's path, and visitChildren walks the tree depth first, letting the visitor decide
 * whether to descend.
 */
package com.privavik.eclipse.monitor.internal.collector.client;

import com.privavik.eclipse.monitor.IMetricsContainer;
import com.privavik.eclipse.monitor.IMetricsData;
import com.privavik.eclipse.monitor.IMetricsNode;
import com.privavik.eclipse.monitor.IMetricsVisitor;

import org.eclipse.core.runtime.IPath;

public abstract class AbstractMetricsContainerNode extends AbstractMetricsNode implements IMetricsContainer {

	private IMetricsNode[] children;

	public AbstractMetricsContainerNode(IPath path) {
		super(path);
	}

	public boolean hasData() {
		return false;
	}

	public IMetricsNode[] getChildren() {
		// Fetched from the root on the first call and cached, so this node never sees later
		// changes at the root.
		if (children == null)
			children = getRoot().getChildren(getPath());
		return children;
	}

	public IMetricsNode getChild(String name) {
		return getRoot().getChild(getPath().append(name));
	}

	public IMetricsNode getChild(IPath path) {
		return getRoot().getChild(getPath().append(path));
	}

	public void visitChildren(IMetricsVisitor visitor) {
		for (IMetricsNode node : getChildren()) {
			if (node.hasData()) {
				visitor.accept((IMetricsData) node);
			}
			if (visitor.accept((IMetricsContainer) node)) {
				((IMetricsContainer) node).visitChildren(visitor);
			}
		}
	}
}
