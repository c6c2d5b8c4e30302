/*
 * A plain container node that answers child lookups through the MetricsRootNode passed to its
 * constructor.
 */
package com.privavik.eclipse.code.monitor.internal.collector.client;

import org.eclipse.core.runtime.IPath;

/**
 * A basic metric container implementation.
 * 
 */
public class MetricsContainerNode extends AbstractMetricsContainerNode {

  protected final MetricsRootNode root;

  public MetricsContainerNode(MetricsRootNode root, IPath path) {
    super(path);
    this.root = root;
  }

  protected MetricsRootNode getRoot() {
    return root;
  }
}
