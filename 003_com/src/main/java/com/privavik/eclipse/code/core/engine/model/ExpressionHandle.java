/*
 * Immutable debug handle for one named expression, holding its display value and whether it can be
 * expanded into children, on top of the id and process id kept by the parent.
 */
package com.privavik.eclipse.code.core.engine.model;

public class ExpressionHandle extends DebugHandle {

	private final String name;
	private final String value;
	private final boolean hasChildren;

	public ExpressionHandle(String id, String processId, String name, String value, boolean hasChildren) {
		super(id, processId);
		this.name = name;
		this.value = value;
		this.hasChildren = hasChildren;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
	
	public boolean hasChildren() {
		return hasChildren;
	}

}
