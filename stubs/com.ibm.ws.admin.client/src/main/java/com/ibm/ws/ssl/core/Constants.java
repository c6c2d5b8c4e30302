/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.ws.ssl.core;

import java.util.List;

public final class Constants {

	/** The SSL protocol names a client configuration may ask for. */
	public static final List<String> TLS_PROTOCOLS = List.of("TLS", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3");

	private Constants() {
	}
}
