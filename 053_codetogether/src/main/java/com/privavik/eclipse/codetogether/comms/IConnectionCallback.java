/*
 * Receives backend connection lifecycle events: opened passes the connection along with the Tyrus
 * client, endpoint config and endpoint used, and closed signals its end.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.Endpoint;

import org.glassfish.tyrus.client.ClientManager;

public interface IConnectionCallback {
	void opened(IBackendConnection connection, ClientManager client, ClientEndpointConfig cec, Endpoint endpoint);
	void closed();
}
