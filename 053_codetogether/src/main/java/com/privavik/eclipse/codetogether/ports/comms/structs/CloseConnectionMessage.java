/*
 * Message tagged CONNECTION_CLOSED that names the closed forwarded connection by its 16-byte
 * connection instance id.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

public class CloseConnectionMessage extends PortForwardingMessage {

	private final String connectionInstanceId;

	public CloseConnectionMessage(String connectionInstanceId) {
		super(PortForwardingMessageCode.CONNECTION_CLOSED);
		this.connectionInstanceId = connectionInstanceId;
	}

	public String getConnectionInstanceId() {
		return connectionInstanceId;
	}

}
