/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management.application;

import com.ibm.websphere.management.AdminClient;
import com.ibm.websphere.management.exception.AdminException;

public final class AppManagementProxy {

	private AppManagementProxy() {
	}

	/** The application manager reached through a connected client; none without the admin client. */
	public static AppManagement getJMXProxyForClient(AdminClient client) throws AdminException {
		throw new AdminException("The WebSphere admin client is not installed");
	}
}
