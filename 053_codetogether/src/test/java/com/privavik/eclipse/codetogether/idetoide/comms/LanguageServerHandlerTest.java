package com.privavik.eclipse.codetogether.idetoide.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.google.gson.JsonParser;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;

/** Replies and opens of the joined session's language server channel. */
public class LanguageServerHandlerTest {

	/** A connection for session "s1" whose service lookups give the given future. */
	private static IClBackendConnection connection(CompletableFuture<Object> services) {
		return (IClBackendConnection) Proxy.newProxyInstance(LanguageServerHandlerTest.class.getClassLoader(),
				new Class<?>[] { IClBackendConnection.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getSessionID":
						return "s1";
					case "getParticipantID":
						return "p1";
					case "getService":
						return services;
					default:
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void arrayResultReachesTheCallbackUnchanged() {
		List<String> received = new ArrayList<>();
		LanguageServerHandler handler = new LanguageServerHandler(connection(new CompletableFuture<>()), 1001,
				message -> {}, received::add);

		String reply = "{\"jsonrpc\":\"2.0\",\"id\":3,\"result\":[{\"label\":\"a\"},{\"label\":\"b\"}]}";
		handler.handle(reply, null);

		assertEquals(1, received.size());
		assertEquals(JsonParser.parseString(reply), JsonParser.parseString(received.get(0)));
	}

	@Test
	public void openEndsWhenTheContributionServiceCannotBeHad() throws Exception {
		CompletableFuture<Object> services = new CompletableFuture<>();
		services.completeExceptionally(new IllegalStateException("no service"));
		LanguageServerHandler handler = new LanguageServerHandler(connection(services), 1001, message -> {},
				message -> {});

		CompletableFuture<LanguageServerHandler> opened = handler.open();
		try {
			opened.get(5, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// the failure reaches the caller
		}
		assertTrue(opened.isCompletedExceptionally());
	}
}
