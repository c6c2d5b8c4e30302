/*
 * Numeric wire codes of port-forwarding messages, with conversion between a code and the single
 * byte that carries it on the wire.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

import java.nio.ByteBuffer;

public enum PortForwardingMessageCode {
	
	OPEN_CONNECTION (0),
	SEND_DATA_TO_HOST (2),
	SEND_DATA_TO_CLIENT (3),
	CONNECTION_FAILED(98),
	CONNECTION_CLOSED(99),
	BAD_CODE(-1);
	
	private int code;
	
	private PortForwardingMessageCode(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return code;
	}
	
	public byte getCodeByte() {
		// Allocated buffers are big-endian, so index 3 holds the low byte: 99 becomes 0x63, and
		// BAD_CODE's -1 becomes 0xFF.
		return ByteBuffer.allocate(4).putInt(code).array()[3];
	}
	
	

	public static int getCodeFromByte(byte data) {
		// The byte goes in the lowest position and the result is unsigned: 0x63 gives 99, and 0xFF
		// gives 255, not -1.
		byte[] placeholder = {0, 0, 0, data};
		ByteBuffer byteBuffer = ByteBuffer.allocate(4);
		byteBuffer.put(placeholder);
		// With nothing left after position 4, compact moves no bytes and resets the position to 0,
		// so the int read starts at the first byte.
		byteBuffer.compact();
		return byteBuffer.asIntBuffer().get();
	}
	
	public static PortForwardingMessageCode fromCode(int code) {
		switch (code) {
		case 0:
			return OPEN_CONNECTION;
		case 2:
			return SEND_DATA_TO_HOST;
		case 3:
			return SEND_DATA_TO_CLIENT;
		case 98:
			return CONNECTION_FAILED;
		case 99:
			return CONNECTION_CLOSED;
		// Any unlisted value lands here, including 255, which is what BAD_CODE's byte decodes to.
		default:
			return BAD_CODE;
		}
	}
}
