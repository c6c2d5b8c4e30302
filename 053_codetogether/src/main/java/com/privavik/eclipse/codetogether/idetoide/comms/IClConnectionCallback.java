package com.privavik.eclipse.codetogether.idetoide.comms;

import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;

import jakarta.websocket.ClientEndpointConfig;
import jakarta.websocket.Endpoint;

import java.net.URI;

import org.glassfish.tyrus.client.ClientManager;

/**
 * Receives notice of a connection opening and closing; opened hands over the objects needed to use
 * that connection.
 */
public interface IClConnectionCallback {
	
	/**
	 * Callback for connection open. 
	 * 
	 * @param backendConnection
	 * @param clientManager
	 * @param cec
	 * @param getConnectionURL
	 * @param endpoint if used by client
	 */
	void opened(IClBackendConnection backendConnection,
			ClientManager clientManager, ClientEndpointConfig cec,
			URI getConnectionURL, Endpoint endpoint);
	
	/**
	 * Takes no arguments, so an implementation must keep whatever it needs from opened itself.
	 */
	void closed();
	
}
