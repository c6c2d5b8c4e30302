package com.privavik.eclipse.webclipse.evergreen.migration;

import java.util.ArrayList;
import java.util.List;

/**
 * Data element holding migration details.
 */
public class MigrationAction {
	
	/**
	 * Human-readable label of the migration action.
	 */
	String label;
	
	/**
	 * Action id.
	 */
	String id;

	/**
	 * Id of the installable unit.
	 */
	String iuid;
	
	/**
	 * Parent action
	 */
	MigrationAction parent;

	/**
	 * Child actions
	 */
	List<MigrationAction> children = new ArrayList<MigrationAction>();
	
	/**
	 * Whether the action is locked.
	 */
	private boolean locked; 
	
	/**
	 * Create action
	 */
	public MigrationAction(String label, String id) {
		// The shorter constructors default iuid to null, and this one also defaults locked to
		// false.
		this(label, id, null, false);
	}

	/**
	 * Create action
	 */
	public MigrationAction(String label, String id, boolean locked) {
		this(label, id, null, locked);
	}
	
	/**
	 * Create action
	 */
	public MigrationAction(String label, String id, String iuid, boolean locked) {
		this.label = label;
		this.id = id;
		this.iuid = iuid;
		this.locked = locked;
	}

	/**
	 * The parent link is set before the child is added, so every child added here reports this
	 * action as its parent. Adding one action to two parents leaves it in both child lists, but
	 * only the last one is its parent.
	 */
	public void addAction(MigrationAction action) {
		action.setParent(this);
		children.add(action);
	}
	
	public void setParent(MigrationAction parent) {
		this.parent = parent;
	}
	
	public String getId() {
		return id;
	}
	
	public String getIuid() {
		return iuid;
	}
	
	public String getLabel() {
		return label;
	}
	
	public MigrationAction getParent() {
		return parent;
	}

	/**
	 * This is the live list. Children added to it directly get no parent link.
	 */
	public List<MigrationAction> getChildren() {
		return children;
	}
	
	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean isLocked() {
		return locked;
	}
}
