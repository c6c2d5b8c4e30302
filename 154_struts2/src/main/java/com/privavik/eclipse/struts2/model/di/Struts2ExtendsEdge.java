package com.privavik.eclipse.struts2.model.di;

/** The edge from a package to a package it extends. */
public class Struts2ExtendsEdge extends Struts2GraphEdge {

  public Struts2ExtendsEdge(Struts2ConnectableNode sourceNode, Struts2ConnectableNode targetNode) {
    super(sourceNode, targetNode);
  }
}
