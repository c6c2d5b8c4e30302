package com.privavik.eclipse.blue.websphere.admin;

import org.eclipse.wst.server.core.model.ActivityState;

/**
 * Told what the server reports through an admin client, and once the client disconnects or its
 * connection is found dead.
 */
public interface IWebSphereAdminClientListener  {
	void clientClosed(IWebSphereAdminClient closedClient);

	/** The server's state, as the server reports it (ignored by default). */
	default void serverStateChanged(ActivityState state) {
	}

	/** An application's state, as the server reports it (ignored by default). */
	default void applicationStateChanged(String appName, ActivityState state) {
	}

	/** A line the server writes to its console (ignored by default). */
	default void consoleMessage(boolean error, String message) {
	}
}
