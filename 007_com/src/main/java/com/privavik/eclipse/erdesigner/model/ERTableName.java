package com.privavik.eclipse.erdesigner.model;

/**
 * A node holding the name of a table together with the table node it
 * belongs to.
 * 
 */
public class ERTableName extends ERBasicModel {

	private String name;
	private ERTableNode parent;
	
	/**
	 * Name and parent are set only here; no setter changes them.
	 */
	public ERTableName(String name, ERTableNode parent) {
		this.name = name;
		this.parent = parent;
	}

	public String getName() {
		return name;
	}
	
	public ERTableNode getParent() {
		return parent;
	}
}
