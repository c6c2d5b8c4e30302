/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management.cmdframework;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.AdminException;
import com.ibm.websphere.management.exception.ConnectorException;

/** Creates admin commands on a connected server; none without the admin client. */
public abstract class CommandMgr {

	public static CommandMgr getCommandMgr(AdminClient client) throws ConnectorException {
		throw new ConnectorException("The WebSphere admin client is not installed");
	}

	public abstract AdminCommand createCommand(String name) throws AdminException;
}
