/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management.async.client;

import com.ibm.websphere.management.Session;
import com.ibm.websphere.management.cmdframework.AdminCommand;

/** Runs admin commands in a session; running commands needs the WebSphere admin client. */
public class AsyncCommandClient {

	public AsyncCommandClient(Session session, Object handler) {
	}

	public void processCommandParameters(AdminCommand command) throws Exception {
		command.validate();
	}

	public void execute(AdminCommand command) {
		throw new IllegalStateException("The WebSphere admin client is not installed");
	}
}
