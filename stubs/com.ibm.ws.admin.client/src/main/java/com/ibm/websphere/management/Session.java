/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management;

import java.io.Serializable;

/** A named admin session. */
public class Session implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String userName;
	private final boolean shareWorkspace;

	public Session(String userName, boolean shareWorkspace) {
		this.userName = userName;
		this.shareWorkspace = shareWorkspace;
	}

	@Override
	public String toString() {
		return userName + (shareWorkspace ? " (shared)" : "");
	}
}
