/*
 * A DebugHandle built from an id and process id that adds a fixed scope name and a flag telling
 * whether the scope has children.
 */
package com.privavik.eclipse.code.core.engine.model;

public class ScopeHandle extends DebugHandle {
	private final String name;
	private final boolean hasChildren;
	
	public ScopeHandle(String id, String processId, String name, boolean hasChildren) {
		super(id, processId);
		this.name = name;
		this.hasChildren = hasChildren;
	}

	public String getName() {
		return name;
	}
	
	public boolean hasChildren() {
		return hasChildren;
	}
}
