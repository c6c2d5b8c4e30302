/*
 * Common base of port-forwarding messages; each subclass passes its fixed message code to this
 * constructor.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

public abstract class PortForwardingMessage {
	
	private final PortForwardingMessageCode code;

	public PortForwardingMessage(PortForwardingMessageCode code) {
		this.code = code;
	}

	public PortForwardingMessageCode getCode() {
		return code;
	}
	
}
