package com.privavik.eclipse.struts2.model.di;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A node that edges start from or end at. connect makes the kind of edge that joins this node to
 * the target: an extends edge between packages, a graph edge otherwise.
 */
public class Struts2ConnectableNode extends Struts2GraphNode {

  public static final String SOURCE_CONNECTIONS_PROP = "sourceConnections";
  public static final String TARGET_CONNECTIONS_PROP = "targetConnections";

  private final List<Struts2GraphEdge> sourceConnections = new ArrayList<Struts2GraphEdge>();
  private final List<Struts2GraphEdge> targetConnections = new ArrayList<Struts2GraphEdge>();

  public Struts2ConnectableNode() {
  }

  public Struts2ConnectableNode(String name, Point location, Dimension size) {
    super(name, location, size);
  }

  public List<Struts2GraphEdge> getSourceConnections() {
    return sourceConnections;
  }

  public List<Struts2GraphEdge> getTargetConnections() {
    return targetConnections;
  }

  void addSourceConnection(Struts2GraphEdge edge) {
    sourceConnections.add(edge);
    firePropertyChange(SOURCE_CONNECTIONS_PROP, null, edge);
  }

  void removeSourceConnection(Struts2GraphEdge edge) {
    sourceConnections.remove(edge);
    firePropertyChange(SOURCE_CONNECTIONS_PROP, edge, null);
  }

  void addTargetConnection(Struts2GraphEdge edge) {
    targetConnections.add(edge);
    firePropertyChange(TARGET_CONNECTIONS_PROP, null, edge);
  }

  void removeTargetConnection(Struts2GraphEdge edge) {
    targetConnections.remove(edge);
    firePropertyChange(TARGET_CONNECTIONS_PROP, edge, null);
  }

  /** The edge from this node to the target, or null. */
  public Struts2GraphEdge getConnectionTo(Struts2GraphNode target) {
    for (Struts2GraphEdge edge : sourceConnections) {
      if (edge.getTargetNode() == target)
        return edge;
    }
    return null;
  }

  public boolean isConnectedTo(Struts2GraphNode target) {
    return getConnectionTo(target) != null;
  }

  public boolean isNotConnectedTo(Struts2GraphNode target) {
    return !isConnectedTo(target);
  }

  /** Joins this node to the target with a new edge and returns it. */
  public Struts2GraphEdge connect(Struts2ConnectableNode target) {
    if (this instanceof Struts2PackageNode && target instanceof Struts2PackageNode)
      return new Struts2ExtendsEdge(this, target);
    return new Struts2GraphEdge(this, target);
  }

  /** Removes the edge from this node to the target, if there is one. */
  public void disconnect(Struts2GraphNode target) {
    Struts2GraphEdge edge = getConnectionTo(target);
    if (edge != null)
      edge.disconnect();
  }
}
