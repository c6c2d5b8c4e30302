/*
 * Immutable alert with text, scope, an optional click action and a license flag. The shorter
 * constructors chain to the full one and default action to null and license to false.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.ui.tree.IStyledTreeAction;

public class AlertMessage {

	public final String message;
	public final String scope;
	/**
	 * Null when the alert has no click action.
	 */
	public final IStyledTreeAction action;
	public final boolean license;

	public AlertMessage(String message, String scope) {
		this(message, scope, null, false);
	}

	public AlertMessage(String message, String scope, IStyledTreeAction action) {
		this(message, scope, action, false);
	}

	/**
	 * @param message message text
	 * @param action  action when user clicks on the message
	 */
	public AlertMessage(String message, String scope, IStyledTreeAction action, boolean license) {
		super();
		this.message = message;
		this.scope = scope;
		this.action = action;
		this.license = license;
	}

}
