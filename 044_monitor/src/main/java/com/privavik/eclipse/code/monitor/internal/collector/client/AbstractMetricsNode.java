package com.privavik.eclipse.code.monitor.internal.collector.client;

import com.privavik.eclipse.code.monitor.IMetricsNode;

import org.eclipse.core.runtime.IPath;

/**
 * Base of the nodes of the client metrics tree: a node is located by its path, and resolves its
 * children and values through the tree's root.
 */
public abstract class AbstractMetricsNode implements IMetricsNode {

  private final IPath path;

  public AbstractMetricsNode(IPath path) {
    this.path = path;
  }

  public IPath getPath() {
    return this.path;
  }

  /**
   * The last segment of the path; a data id's trailing separator is not part of it.
   */
  public String getName() {
    return this.path.lastSegment();
  }

  protected abstract MetricsRootNode getRoot();
}
