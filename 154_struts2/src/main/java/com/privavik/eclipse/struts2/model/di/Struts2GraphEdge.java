package com.privavik.eclipse.struts2.model.di;

/**
 * A connection of the flow diagram from one node to another: a result to the page or action it
 * leads to, a package to the package it extends. It is registered with both ends while connected.
 */
public class Struts2GraphEdge {

  private Struts2ConnectableNode sourceNode;
  private Struts2ConnectableNode targetNode;
  private boolean connected;

  public Struts2GraphEdge(Struts2ConnectableNode sourceNode, Struts2ConnectableNode targetNode) {
    this.sourceNode = sourceNode;
    this.targetNode = targetNode;
    connect();
  }

  public Struts2ConnectableNode getSourceNode() {
    return sourceNode;
  }

  public Struts2ConnectableNode getTargetNode() {
    return targetNode;
  }

  /** Moves the edge's start to another node, keeping it connected when it was. */
  public void setSourceNode(Struts2ConnectableNode newSource) {
    boolean wasConnected = connected;
    disconnect();
    sourceNode = newSource;
    if (wasConnected)
      connect();
  }

  /** Moves the edge's end to another node, keeping it connected when it was. */
  public void setTargetNode(Struts2ConnectableNode newTarget) {
    boolean wasConnected = connected;
    disconnect();
    targetNode = newTarget;
    if (wasConnected)
      connect();
  }

  public boolean isConnected() {
    return connected;
  }

  /** Registers the edge with both ends; an edge from a node to itself or a missing end stays out. */
  public void connect() {
    if (connected || sourceNode == null || targetNode == null || sourceNode == targetNode)
      return;
    sourceNode.addSourceConnection(this);
    targetNode.addTargetConnection(this);
    connected = true;
  }

  /** Connects the edge again after disconnect (undo and redo of the commands). */
  public void reconnect() {
    connect();
  }

  public void disconnect() {
    if (!connected)
      return;
    sourceNode.removeSourceConnection(this);
    targetNode.removeTargetConnection(this);
    connected = false;
  }
}
