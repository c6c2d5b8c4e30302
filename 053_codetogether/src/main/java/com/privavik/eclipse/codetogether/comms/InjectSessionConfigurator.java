package com.privavik.eclipse.codetogether.comms;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jakarta.websocket.ClientEndpointConfig;

/**
 * Adds this IDE's id to the handshake of each websocket the plug-in opens, so that the server
 * can tie the connection to the installation (header ctuuid).
 */
public class InjectSessionConfigurator extends ClientEndpointConfig.Configurator {
	private final String uuid;

	public InjectSessionConfigurator(String uuid) {
		this.uuid = uuid;
	}

	@Override
	public void beforeRequest(Map<String, List<String>> headers) {
		if (uuid != null)
			headers.put("ctuuid", Collections.singletonList(uuid)); //$NON-NLS-1$
	}
}
