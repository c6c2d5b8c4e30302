/*
 * Turns one received port-forwarding frame into a typed message. The first byte selects the kind,
 * and process then hands the same buffer, now just past that byte, to a parser that consumes the
 * rest. Open frames hold JSON followed by a 16-byte UTF-8 id. Close and data frames start with a
 * 16-byte UTF-8 connection instance id. In data frames that id is followed by a body that is
 * decrypted through the caller's handler and then gunzipped. A frame whose remainder is shorter
 * than its 16-byte id, an unhandled code or a decoding failure yields null.
 */
package com.privavik.eclipse.codetogether.ports.comms.structs;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.comms.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class PortForwardingIncomingProcessor {
	
	/**
	 * Caller-supplied decryption, applied to the body of data frames before decompression; any
	 * exception it throws makes the parse return null.
	 */
	public static interface IEncryptionHandler {
		byte[] decrypt(byte[] data);
	}
	
	/*
	 * Translates incoming payload from the codeTogether session into the object representation. 
	 */
	public static PortForwardingMessage process(ByteBuffer payload, IEncryptionHandler encryptionHandler) {
		// Consumes one byte, so payload must be positioned at the start of the frame; afterwards
		// it is left at the end of what the parser read.
		final int code = extractMessageCode(payload);
		if (CodeTogetherCore.DEBUG_TRACE_FWD) System.out.println("--- RECEIVED MESSAGE " + code);
		PortForwardingMessageCode messageCode = PortForwardingMessageCode.fromCode(code);
		// CONNECTION_FAILED has no case here, so like BAD_CODE it falls to default and returns
		// null.
		switch (messageCode) {
		case OPEN_CONNECTION:
			return parseOpenConnection(payload);
		case CONNECTION_CLOSED:
			return parseCloseConnection(payload);
		case SEND_DATA_TO_CLIENT:
			return parseDataToClient(payload, encryptionHandler);
		case SEND_DATA_TO_HOST:
			return parseDataToHost(payload, encryptionHandler);
		case BAD_CODE:
		default:
			return null;
		}
	}

	private static PortForwardingMessage parseOpenConnection(ByteBuffer payload) {
		if (payload.remaining() < 16) {
			return null;
		}
		// Everything before the last 16 bytes is JSON: with 56 bytes remaining, 40 go to the JSON
		// and the final 16 become the id.
		byte[] payloadArray = new byte[payload.remaining() - 16];
		payload.get(payloadArray, 0, payloadArray.length);
		byte[] idArray = new byte[payload.remaining()];
		payload.get(idArray, 0, idArray.length);
		String connectionID = new String(idArray, StandardCharsets.UTF_8);
		String openPayload = new String(payloadArray, StandardCharsets.UTF_8);
		OpenConnectionPayload openConnectionPayload = JsonUtil.fromJson(openPayload, OpenConnectionPayload.class);
		
		// The JSON requestId becomes the message's connection instance id.
		return new OpenConnectionMessage(openConnectionPayload.portId, openConnectionPayload.requestId, openConnectionPayload.participantId, connectionID);
	}

	private static PortForwardingMessage parseCloseConnection(ByteBuffer payload) {
		if (payload.remaining() < 16) {
			return null;
		}
		// Only the first 16 bytes are read; any further bytes stay unread in the buffer.
		byte[] connectionData = new byte[16];
		payload.get(connectionData, 0, connectionData.length);
		String connectionInstanceId = new String(connectionData, StandardCharsets.UTF_8);
		return new CloseConnectionMessage(connectionInstanceId);
	}

	private static PortForwardingMessage parseDataToClient(ByteBuffer payload, IEncryptionHandler encryptionHandler) {
		if (payload.remaining() < 16) {
			return null;
		}
		byte[] connectionData = new byte[16];
		payload.get(connectionData, 0, connectionData.length);
		String connectionInstanceId = new String(connectionData, StandardCharsets.UTF_8);
		// The body is everything after the id and may be empty.
		byte[] dataFromClient = new byte[payload.remaining()];
		payload.get(dataFromClient, 0, dataFromClient.length);
		
		try {
			dataFromClient = encryptionHandler.decrypt(dataFromClient);		
			// The initial capacity is only a size hint; the stream grows as needed.
			ByteArrayOutputStream out = new ByteArrayOutputStream(dataFromClient.length * 3);
			// The constructor reads the gzip header, so a body that is not gzip fails here and the
			// outer catch returns null.
			GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(dataFromClient));
			try {
				byte[] buffer = new byte[65536];
				int n;
				// read returns -1 at the end of the gzip stream, which ends the loop.
				while ((n = gz.read(buffer)) > 0) {
					if (n > 0) {
						out.write(buffer, 0, n);
					}
				}
			} catch (Exception e) {
				// ignored; whatever was decompressed so far is kept
			} finally {
				gz.close();
			}
			// Holds every byte that was decompressed before the end of the stream or before a read
			// error.
			dataFromClient = out.toByteArray();
		
			if (CodeTogetherCore.DEBUG_TRACE_FWD_WIRE) {
				System.out.println("--- RECEIVED DATA FROM REMOTE SIDE");
				System.out.println(new String(dataFromClient, StandardCharsets.UTF_8));
			}
			return new SendDataToClient(connectionInstanceId, ByteBuffer.wrap(dataFromClient));		
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			return null;
		}
	}
	
	/**
	 * Same decoding as parseDataToClient; only the type of the resulting message differs.
	 */
	private static PortForwardingMessage parseDataToHost(ByteBuffer payload, IEncryptionHandler encryptionHandler) {
		if (payload.remaining() < 16) {
			return null;
		}
		byte[] connectionData = new byte[16];
		payload.get(connectionData, 0, connectionData.length);
		String connectionInstanceId = new String(connectionData, StandardCharsets.UTF_8);
		byte[] dataFromHost = new byte[payload.remaining()];
		payload.get(dataFromHost, 0, dataFromHost.length);
		
		try {
			dataFromHost = encryptionHandler.decrypt(dataFromHost);		
			ByteArrayOutputStream out = new ByteArrayOutputStream(dataFromHost.length * 3);
			GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(dataFromHost));
			try {
				byte[] buffer = new byte[65536];
				int n;
				while ((n = gz.read(buffer)) > 0) {
					if (n > 0) {
						out.write(buffer, 0, n);
					}
				}
			} catch (Exception e) {
				// ignored; whatever was decompressed so far is kept
			} finally {
				gz.close();
			}
			dataFromHost = out.toByteArray();
		
			if (CodeTogetherCore.DEBUG_TRACE_FWD_WIRE) {
				System.out.println("--- RECEIVED DATA FROM REMOTE SIDE");
				System.out.println(new String(dataFromHost, StandardCharsets.UTF_8));
			}
			return new SendDataToHost(connectionInstanceId, ByteBuffer.wrap(dataFromHost));
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			return null;
		}
	}
	
	private static int extractMessageCode(ByteBuffer payload) {
		byte[] array = new byte[1];
		payload.get(array, 0, array.length);
		// The byte is read as unsigned, so the codes seen here run from 0 to 255.
		return PortForwardingMessageCode.getCodeFromByte(array[0]);
	}

}
