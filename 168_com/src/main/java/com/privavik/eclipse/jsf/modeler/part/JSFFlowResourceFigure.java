package com.privavik.eclipse.jsf.modeler.part;

import org.eclipse.draw2d.Label;

import y.base.Node;

/**
 * The figure of a resource (page) of the JSF flow diagram: its path and icon, standing for its node
 * of the diagram's layout graph.
 */
public class JSFFlowResourceFigure extends Label {

	private final Node node;

	public JSFFlowResourceFigure(Node node) {
		this.node = node;
	}

	public Node getNode() {
		return node;
	}
}
