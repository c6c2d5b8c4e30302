package com.privavik.eclipse.struts.editor.modeler.model;

/**
 * The title label (icon and title) of a flow diagram node: a child model of its StrutsActivity.
 */
public class StrutsLabel extends StrutsFlowElement {

	private final StrutsActivity parent;

	public StrutsLabel(StrutsActivity parent) {
		this.parent = parent;
	}

	public StrutsActivity getParent() {
		return parent;
	}
}
