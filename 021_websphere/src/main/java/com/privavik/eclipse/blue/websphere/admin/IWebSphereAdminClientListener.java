package com.privavik.eclipse.blue.websphere.admin;

/**
 * Called once the admin client disconnects or its connection is found dead.
 */
public interface IWebSphereAdminClientListener  {
	void clientClosed(IWebSphereAdminClient closedClient);
}
