/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.ffdc.provider;

import com.ibm.ffdc.util.provider.Incident;

/** Where the runtime hands failures for capture. */
public interface FfdcProvider {

	boolean unblockLogging(Incident incident);

	void unblockLogging();
}
