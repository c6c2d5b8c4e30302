/*
 * Plain container node that keeps the root it was created by, so child lookups and value queries
 * go through that root.
 */
package com.privavik.eclipse.monitor.internal.collector.client;

import org.eclipse.core.runtime.IPath;

public class MetricsContainerNode extends AbstractMetricsContainerNode {

	protected final MetricsRootNode root;

	public MetricsContainerNode(MetricsRootNode root, IPath path) {
		super(path);
		this.root = root;
	}

	protected MetricsRootNode getRoot() {
		return this.root;
	}

}
