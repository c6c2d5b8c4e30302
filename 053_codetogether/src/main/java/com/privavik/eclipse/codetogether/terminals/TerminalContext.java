/*
 * Mutable record of one remote terminal. Its public fields are changed in place; for example, the
 * permission becomes READ_WRITE after a granted request.
 */
package com.privavik.eclipse.codetogether.terminals;

public class TerminalContext {

	public String id;
	public String title;
	public TerminalPermission permission;
	public boolean shared;
	public boolean active;
	
	private TerminalContext(String id, String title, TerminalPermission permission, boolean shared, boolean active) {
		this.id = id;
		this.title = title;
		this.permission = permission;
		this.shared = shared;
		this.active = active;
	}
	
	/**
	 * Default for a terminal the host did not describe: read-only, shared and not active.
	 */
	public static TerminalContext create(String id, String title) {
		return new TerminalContext(id, title, TerminalPermission.READ_ONLY, true, false);
	}
	
	/**
	 * Copies all five fields into a new instance.
	 */
	public static TerminalContext create(TerminalContext context) {
		return new TerminalContext(context.id, context.title, context.permission, context.shared, context.active);
	}
}
