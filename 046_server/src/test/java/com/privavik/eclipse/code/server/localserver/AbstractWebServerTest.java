package com.privavik.eclipse.code.server.localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.After;
import org.junit.Test;

/** The embedded Jetty server that the local web servers build on, started on a free port of this machine. */
public class AbstractWebServerTest {

	private AbstractWebServer server;

	static class PageServer extends AbstractWebServer {
		PageServer(int port, boolean pickUnusedPort) {
			super(port, pickUnusedPort);
		}

		@Override
		protected boolean get(ServletContext servletContext, HttpServletRequest req, HttpServletResponse resp) throws IOException {
			if (!req.getPathInfo().startsWith("/page")) {
				return false;
			}
			resp.setContentType("text/html");
			resp.getWriter().write("<html><body>page " + req.getPathInfo() + "</body></html>");
			return true;
		}
	}

	@After
	public void stop() {
		if (server != null) {
			server.stop();
		}
	}

	private static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static HttpURLConnection open(int port, String path, String method) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setRequestMethod(method);
		return c;
	}

	@Test
	public void servesThePagesItsGetHookWrites() throws Exception {
		int port = freePort();
		server = new PageServer(port, false);
		server.start();
		assertEquals(port, server.getPort());

		HttpURLConnection c = open(port, "/page/one", "GET");
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			assertEquals("<html><body>page /page/one</body></html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		// HEAD falls back to the GET hook with no body; a path the hook declines gets the servlet's default answer
		assertEquals(200, open(port, "/page/one", "HEAD").getResponseCode());
		assertEquals(405, open(port, "/other", "GET").getResponseCode());
		// a second start keeps the same server
		server.start();
		assertEquals(port, server.getPort());
	}

	@Test
	public void aTakenPortFailsWhenNoOtherPortMayBePicked() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			server = new PageServer(taken.getLocalPort(), false);
			try {
				server.start();
				fail("the port is taken");
			} catch (LocalServerCoreException e) {
				assertTrue(e.getMessage().contains("Error starting Jetty server"));
			}
		}
	}

	@Test
	public void aFailedStartCanBeRetriedOnceThePortIsFree() throws Exception {
		int port;
		try (ServerSocket taken = new ServerSocket(0)) {
			port = taken.getLocalPort();
			server = new PageServer(port, false);
			try {
				server.start();
				fail("the port is taken");
			} catch (LocalServerCoreException e) {
			}
		}
		server.start();
		assertEquals(port, server.getPort());
		assertEquals(405, open(port, "/other", "GET").getResponseCode());
	}

	@Test
	public void aTakenPortIsSkippedWhenAnotherMayBePicked() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			server = new PageServer(taken.getLocalPort(), true);
			server.start();
			int port = server.getPort();
			assertTrue(port > taken.getLocalPort() && port < taken.getLocalPort() + 100);
			assertEquals(405, open(port, "/other", "GET").getResponseCode());
		}
	}
}
