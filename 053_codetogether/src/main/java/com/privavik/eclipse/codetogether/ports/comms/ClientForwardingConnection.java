/*
 * Bridges local TCP ports to a remote peer over an inherited message connection, acting as the
 * client side of port forwarding. Local sockets are handled by the inner PortForwardingService. It
 * turns each local open, data chunk or close into a frame made of a message-code byte and a
 * payload, and hands it to sendMessage. Incoming frames are ignored until the peer answers the
 * setup message with "READY". After that, frames are decoded with this object as the decryption
 * handler and passed to the service as data or close events.
 */
package com.privavik.eclipse.codetogether.ports.comms;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.idetoide.ports.ClProcessService;
import com.privavik.eclipse.codetogether.ports.PortDetail;
import com.privavik.eclipse.codetogether.ports.comms.structs.CloseConnectionMessage;
import com.privavik.eclipse.codetogether.ports.comms.structs.OpenConnectionPayload;
import com.privavik.eclipse.codetogether.ports.comms.structs.PortForwardingIncomingProcessor;
import com.privavik.eclipse.codetogether.ports.comms.structs.PortForwardingMessage;
import com.privavik.eclipse.codetogether.ports.comms.structs.PortForwardingMessageCode;
import com.privavik.eclipse.codetogether.ports.comms.structs.SendDataToClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

public class ClientForwardingConnection extends PortsForwardingConnection
		implements PortForwardingIncomingProcessor.IEncryptionHandler {

	public class PortForwardingService extends ClientForwardingService {

		public PortForwardingService() throws IOException {
			super();
		}

		/**
		 * Sends an open frame: the code byte followed by UTF-8 JSON holding the port and the new
		 * connection ID. The buffer is sized exactly, so compact() leaves position 0 and limit at
		 * capacity, which makes the whole frame readable by sendMessage.
		 */
		@Override
		public void relayOpenToWebsocket(String connectionInstanceID, PortDetail portDetail) {
			OpenConnectionPayload connectionPayload = new OpenConnectionPayload();
			connectionPayload.portId = portDetail.getPort();
			connectionPayload.requestId = connectionInstanceID;

			byte[] payload = JsonUtil.toJson(connectionPayload).getBytes(StandardCharsets.UTF_8);
			ByteBuffer buffer = ByteBuffer.allocate(1 + payload.length);
			buffer.put(PortForwardingMessageCode.OPEN_CONNECTION.getCodeByte());
			buffer.put(payload);
			buffer.compact();

			sendMessage(buffer);
		}

		@Override
		public void relayDataToWebsocket(String connectionInstanceID, ByteBuffer dataToRelay) {
			// Takes the whole backing array, so the caller must pass a buffer whose array holds
			// only the bytes to send; read() wraps an exact-size copy for this reason.
			byte[] data = dataToRelay.array();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream(data.length / 3);
				// Compresses first and then encrypts the compressed bytes. If encryption returns
				// null or any step throws, the chunk is logged and dropped, and no frame is sent.
				GZIPOutputStream gz = new GZIPOutputStream(out);
				gz.write(data);
				gz.finish();
				gz.flush();
				gz.close();
				data = out.toByteArray();
				byte[] encrypt = ClProcessService.getInstance().encrypt(data);
				if (encrypt == null) {
					CodeTogetherCore.log("Encryption data error");
					return;
				} else {
					data = encrypt;
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
				return;
			}

			// The frame is the code byte, then the connection ID bytes, then the encrypted data,
			// with no length or separator between them.
			byte[] connectionInstanceIDData = connectionInstanceID.getBytes(StandardCharsets.UTF_8);

			ByteBuffer buffer = ByteBuffer.allocate(1 + connectionInstanceIDData.length + data.length);
			buffer.put(PortForwardingMessageCode.SEND_DATA_TO_HOST.getCodeByte());
			buffer.put(connectionInstanceIDData);
			buffer.put(data);
			buffer.compact();

			sendMessage(buffer);
		}

		@Override
		public void relayClosedToWebsocket(String connectionInstanceID) {
			byte[] connectionInstanceIDData = connectionInstanceID.getBytes(StandardCharsets.UTF_8);
			ByteBuffer buffer = ByteBuffer.allocate(1 + connectionInstanceIDData.length);
			buffer.put(PortForwardingMessageCode.CONNECTION_CLOSED.getCodeByte());
			buffer.put(connectionInstanceIDData);
			buffer.compact();

			sendMessage(buffer);
		}

	}

	/**
	 * Field initializers run after super(), so the selector thread starts once the base connection
	 * is built.
	 */
	private PortForwardingService fwdService = new PortForwardingService();

	public ClientForwardingConnection(String connectionId) throws IOException {
		super(connectionId);
		// When the base connection closes, the service's listening sockets and selector are shut
		// down.
		connectionClosed.thenAccept(result -> fwdService.dispose());
	}

	@Override
	protected void setupConnection() {
		// The handshake is the text "CLIENT" followed directly by the connection ID. A reply of
		// "READY" in onMessage switches this connection to frame handling.
		byte[] connectionIDBytes = connectionId.getBytes(StandardCharsets.UTF_8);
		byte[] hostBytes = "CLIENT".getBytes(StandardCharsets.UTF_8);
		ByteBuffer toSend = ByteBuffer.allocate(hostBytes.length + connectionIDBytes.length);

		toSend = toSend.put(hostBytes);
		toSend = toSend.put(connectionIDBytes);
		toSend.compact();
		sendMessage(toSend);
	}

	@Override
	protected void onMessage(ByteBuffer payload) {
		// Before readiness, the first message decides the outcome: the future completes with true
		// only if the text is exactly "READY", and with false otherwise.
		if (connectionReady) {
			// Returns null for frames it cannot use, and those are skipped. A failure in a handler
			// is logged so one bad frame does not end message handling.
			PortForwardingMessage message = PortForwardingIncomingProcessor.process(payload, this);
			if (message == null) {
				return;
			}
			try {
				switch (message.getCode()) {
				case SEND_DATA_TO_CLIENT: {
					SendDataToClient dataToClient = (SendDataToClient) message;
					fwdService.receivedDataFromWebsocket(dataToClient.getForwardedConnectionId(),
							dataToClient.getData());
				}
					break;
				case CONNECTION_CLOSED: {
					CloseConnectionMessage close = (CloseConnectionMessage) message;
					fwdService.receivedCloseFromWebsocket(close.getConnectionInstanceId());
				}
					break;
				default:
					break;

				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		} else {
			String response = new String(payload.array(), StandardCharsets.UTF_8);
			if ("READY".equals(response)) {
				connectionReady = true;
			}
			connectionReadyFuture.complete(connectionReady);
		}
	}

	@Override
	public synchronized void disconnect() {
		// Stops every shared port before the base disconnect. A failure on one port is logged so
		// the remaining ports are still stopped.
		for (PortDetail nextDetail : ClProcessService.getInstance().getSharedProcessList()) {
			try {
				stopPort(nextDetail);
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
		super.disconnect();
	}

	public void startPort(PortDetail detail) throws IOException {
		fwdService.startListening(detail);
	}

	public void stopPort(PortDetail detail) throws IOException {
		fwdService.stopListening(detail);
	}

	@Override
	public byte[] decrypt(byte[] data) {
		return ClProcessService.getInstance().decrypt(data);
	}

	/**
	 * Don't reconnect for port forwarding
	 */
	@Override
	protected boolean shouldReconnect() {
		return false;
	}

}
