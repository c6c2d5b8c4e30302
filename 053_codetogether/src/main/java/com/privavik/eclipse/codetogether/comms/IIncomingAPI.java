/*
 * Lifecycle of an incoming service: init binds it to a backend connection, and dispose releases
 * it.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;

public interface IIncomingAPI {

	void init(IBackendConnection connection);

	void dispose();

}
