/*
 * Stand-in for the WebSphere Application Server admin client (com.ibm.ws.admin.client), which no
 * registry serves. The admin client commands a remote WebSphere server; that is not rebuilt here:
 * no server can be reached, so connecting fails and the project's code runs its error paths.
 * Only the members the project's parts call.
 */
package com.ibm.ffdc;

import com.ibm.ffdc.util.provider.Incident;

/** One first-failure data capture for a throwable. */
public interface Ffdc {

	Incident getIncident();

	boolean isLoggable();

	void log(Object... objects);
}
