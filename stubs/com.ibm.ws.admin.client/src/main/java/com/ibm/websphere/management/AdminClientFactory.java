/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.websphere.management;

import com.ibm.websphere.management.exception.ConnectorException;

import java.util.Properties;

public final class AdminClientFactory {

	private AdminClientFactory() {
	}

	/** No WebSphere admin client is available, so no connection can be made to the configured host. */
	public static AdminClient createAdminClient(Properties config) throws ConnectorException {
		throw new ConnectorException("The WebSphere admin client is not installed; cannot connect to "
				+ config.getProperty("host") + ":" + config.getProperty("port") + " (" + config.getProperty("type") + ")");
	}
}
