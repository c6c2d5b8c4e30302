/*
 * Message tagged SEND_DATA_TO_CLIENT that pairs a forwarded connection id with a data buffer; the
 * processor passes a buffer that wraps the decrypted, decompressed bytes from position 0.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

import java.nio.ByteBuffer;

public class SendDataToClient extends PortForwardingMessage {

	private final String forwardedConnectionId;
	private final ByteBuffer data;

	public SendDataToClient(String forwardedConnectionId, ByteBuffer data) {
		super(PortForwardingMessageCode.SEND_DATA_TO_CLIENT);
		this.forwardedConnectionId = forwardedConnectionId;
		this.data = data;
	}

	public String getForwardedConnectionId() {
		return forwardedConnectionId;
	}

	public ByteBuffer getData() {
		return data;
	}

}
