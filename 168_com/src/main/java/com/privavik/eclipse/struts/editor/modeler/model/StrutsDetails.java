package com.privavik.eclipse.struts.editor.modeler.model;

/**
 * The details box (name, path, type) of a flow diagram node: a child model of its StrutsActivity.
 */
public class StrutsDetails extends StrutsFlowElement {

	private final StrutsActivity parent;

	public StrutsDetails(StrutsActivity parent) {
		this.parent = parent;
	}

	public StrutsActivity getParent() {
		return parent;
	}
}
