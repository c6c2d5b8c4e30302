package com.privavik.eclipse.modernweb.startup.versions;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

public class DefaultVersionsFetcherTest {

	@Test
	public void defaultsAreFetchedOnceThroughTheCommonConnectionAndAMissingKeyIsEmpty() throws Exception {
		int[] requests = { 0 };
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/defaults", exchange -> {
			requests[0]++;
			byte[] body = "{\"node\":\"20.11.0\",\"npm\":\"10.2.4\"}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			System.setProperty("new.angular.defaults.url",
					"http://localhost:" + server.getAddress().getPort() + "/defaults");
			DefaultVersionsFetcher.instance = null;
			DefaultVersionsFetcher fetcher = DefaultVersionsFetcher.getInstance();
			assertEquals("20.11.0", fetcher.getDefaultVersion("INodejsProjectDataModelProperties.NODEJS_VERSION"));
			assertEquals("10.2.4", fetcher.getDefaultNpmVersion());
			assertEquals("", fetcher.getDefaultAngularCliVersion());
			assertEquals(1, requests[0]);
		} finally {
			server.stop(0);
			System.clearProperty("new.angular.defaults.url");
			DefaultVersionsFetcher.instance = null;
		}
	}
}
