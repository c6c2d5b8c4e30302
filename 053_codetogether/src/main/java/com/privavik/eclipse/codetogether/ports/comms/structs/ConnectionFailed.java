/*
 * Message tagged CONNECTION_FAILED that carries only a request id; PortForwardingIncomingProcessor
 * does not produce it.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

public class ConnectionFailed extends PortForwardingMessage {

	private final String requestId;

	public ConnectionFailed(String requestId) {
		super(PortForwardingMessageCode.CONNECTION_FAILED);
		this.requestId = requestId;
	}

	public String getRequestId() {
		return requestId;
	}

}
