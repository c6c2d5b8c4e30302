package com.privavik.eclipse.code.monitor.internal.collector.client;

import com.privavik.eclipse.code.monitor.IMetricsContainer;
import com.privavik.eclipse.code.monitor.IMetricsData;
import com.privavik.eclipse.code.monitor.IMetricsNode;
import com.privavik.eclipse.code.monitor.IMetricsVisitor;

import org.eclipse.core.runtime.IPath;

/**
 * An abstract base class for any {@link IMetricsContainer} implementation.
 * 
 */
public abstract class AbstractMetricsContainerNode extends
    AbstractMetricsNode implements IMetricsContainer {

  private IMetricsNode[] children;

  /**
   * Construct a node with the given path.
   * 
   * @param path
   */
  public AbstractMetricsContainerNode(IPath path) {
    super(path);
  }

  public boolean hasData() {
    return false;
  }

  /**
   * The children of this container, looked up once through the root.
   */
  public IMetricsNode[] getChildren() {
    // Cached on first call, so children added to the root later are not seen by this node.
    if (children == null) {
      children = getRoot().getChildren(getPath());
    }
    return children;
  }

  public IMetricsNode getChild(String name) {
    return getRoot().getChild(getPath().append(name));
  }

  public IMetricsNode getChild(IPath path) {
    return getRoot().getChild(getPath().append(path));
  }

  /**
   * Each child is offered to the visitor; a data child goes to both accept overloads. The
   * container cast holds because data nodes extend MetricsContainerNode.
   */
  public void visitChildren(IMetricsVisitor visitor) {
    for (IMetricsNode node : getChildren()) {

      if (node.hasData()) {
        visitor.accept((IMetricsData) node);
      }

      // Descends only when the visitor returns true for the container.
      if (visitor.accept((IMetricsContainer) node)) {
        ((IMetricsContainer) node).visitChildren(visitor);
      }
    }
  }
}
