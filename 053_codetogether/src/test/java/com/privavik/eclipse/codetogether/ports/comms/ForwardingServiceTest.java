package com.privavik.eclipse.codetogether.ports.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.privavik.eclipse.codetogether.ports.PortDetail;

/** A port forwarded between the host and a guest, driven through its local sockets. */
public class ForwardingServiceTest {

	private static int freePort() throws Exception {
		try (ServerSocket probe = new ServerSocket(0)) {
			return probe.getLocalPort();
		}
	}

	/** The guest's local program first downloads a large reply, then sends its next request. */
	@Test(timeout = 60000)
	public void guestRequestAfterLargeReplyIsForwarded() throws Exception {
		BlockingQueue<String> opened = new LinkedBlockingQueue<>();
		BlockingQueue<String> relayed = new LinkedBlockingQueue<>();
		ClientForwardingService service = new ClientForwardingService() {
			@Override
			public void relayOpenToWebsocket(String connectionInstanceID, PortDetail portDetail) {
				opened.add(connectionInstanceID);
			}

			@Override
			public void relayDataToWebsocket(String connectionInstanceID, ByteBuffer incomingBuffer) {
				relayed.add(new String(incomingBuffer.array(), StandardCharsets.UTF_8));
			}

			@Override
			public void relayClosedToWebsocket(String connectionInstanceID) {
			}
		};
		try {
			PortDetail port = new PortDetail("web", freePort());
			service.startListening(port);
			try (Socket program = new Socket()) {
				program.setReceiveBufferSize(4096);
				program.connect(new java.net.InetSocketAddress("localhost", port.getExposedPort()));
				String id = opened.poll(10, TimeUnit.SECONDS);
				assertNotNull(id);

				byte[] reply = new byte[32 * 1024 * 1024];
				service.receivedDataFromWebsocket(id, ByteBuffer.wrap(reply));
				InputStream in = program.getInputStream();
				byte[] chunk = new byte[65536];
				int received = 0;
				while (received < reply.length) {
					int n = in.read(chunk);
					if (n < 0)
						break;
					received += n;
				}
				assertEquals(reply.length, received);

				OutputStream out = program.getOutputStream();
				out.write("GET /next".getBytes(StandardCharsets.UTF_8));
				out.flush();
				assertEquals("GET /next", relayed.poll(10, TimeUnit.SECONDS));
			}
		} finally {
			service.dispose();
		}
	}

	/** The guest opens a shared port on which nothing listens on the host. */
	@Test(timeout = 60000)
	public void refusedConnectionIsReportedClosed() throws Exception {
		BlockingQueue<String> closed = new LinkedBlockingQueue<>();
		HostForwardingService service = new HostForwardingService() {
			@Override
			public void relayDataToWebsocket(String connectionInstanceID, ByteBuffer dataToRelay) {
			}

			@Override
			public void relayClosedToWebsocket(String connectionInstanceID) {
				closed.add(connectionInstanceID);
			}
		};
		try {
			PortDetail port = new PortDetail("web", freePort());
			service.receivedOpenFromWebsocket("0123456789abcdef", port);
			assertEquals("0123456789abcdef", closed.poll(10, TimeUnit.SECONDS));
		} finally {
			service.dispose();
		}
	}
}
