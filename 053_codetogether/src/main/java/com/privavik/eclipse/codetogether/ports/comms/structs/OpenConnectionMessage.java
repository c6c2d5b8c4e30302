/*
 * Immutable message tagged OPEN_CONNECTION that describes a connection to open on a forwarded
 * port. PortForwardingIncomingProcessor builds it from a JSON body followed by a 16-byte id.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

public class OpenConnectionMessage extends PortForwardingMessage {

	private final int portId;
	/**
	 * Filled from the JSON requestId field, not from a field with this name.
	 */
	private final String connectionInstanceId;
	private final String participantId;
	/**
	 * The 16 bytes that trail the JSON, decoded as UTF-8.
	 */
	private final String connectionId;

	public OpenConnectionMessage(int portId, String connectionInstanceId,
			String participantId, String connectionId) {
		super(PortForwardingMessageCode.OPEN_CONNECTION);
		this.portId = portId;
		this.connectionInstanceId = connectionInstanceId;
		this.participantId = participantId;
		this.connectionId = connectionId;
	}

	public int getPortId() {
		return portId;
	}

	public String getConnectionInstanceId() {
		return connectionInstanceId;
	}

	public String getConnectionId() {
		return connectionId;
	}

	public String getParticipantId() {
		return participantId;
	}

}
