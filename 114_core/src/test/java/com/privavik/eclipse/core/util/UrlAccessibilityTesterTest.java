package com.privavik.eclipse.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The launch waits for the application URL: it counts only when the server answers without an
 * error, so a module still answering 404 is waited for.
 */
public class UrlAccessibilityTesterTest {

	@Test
	public void onlyAnAnswerBelow400CountsAsAccessible() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/app/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		server.start();
		try {
			String base = "http://localhost:" + server.getAddress().getPort();
			assertTrue(UrlAccessibilityTester.isAccessible(base + "/app/"));
			assertFalse(UrlAccessibilityTester.isAccessible(base + "/missing/"));
		} finally {
			server.stop(0);
		}
		assertFalse(UrlAccessibilityTester.isAccessible(null));
	}
}
