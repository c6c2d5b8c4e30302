/*
 * Holds per-connection state used by ClientForwardingService, which synchronizes on each instance:
 * socket, ID, port, outgoing queue, 16 KB read buffer and status flags.
 */
package com.privavik.eclipse.codetogether.ports.comms;

import com.privavik.eclipse.codetogether.ports.PortDetail;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;

public class ForwardedConnectionInstance {
	public SocketChannel channel;
	public LinkedList<ByteBuffer> dataToSend = new LinkedList<ByteBuffer>();
	public boolean isWriteable = true;
	public String connectionInstanceID;
	public ByteBuffer incomingBuffer = ByteBuffer.allocate(16384);
	public boolean notifiedClose;
	public PortDetail port;
	public boolean hasReceivedData;
}
