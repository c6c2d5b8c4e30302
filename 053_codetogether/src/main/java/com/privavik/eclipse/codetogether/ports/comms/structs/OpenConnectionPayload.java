/*
 * Public-field target that JsonUtil fills from the JSON body of OPEN_CONNECTION frames.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

public class OpenConnectionPayload {

	public int portId;
	public String requestId;
	public String participantId;

}
