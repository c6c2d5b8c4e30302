package com.privavik.eclipse.code.core.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;

/**
 * The cached proxy answers each method with that method's own result.
 */
public class ProxyTest {

	public interface Icons {
		CompletableFuture<String> small(String name);

		CompletableFuture<String> large(String name);
	}

	@Test
	public void cachedResultsAreKeptApartPerMethod() throws Exception {
		Icons icons = Proxy.makeCachedProxy(Icons.class, new Icons() {
			@Override
			public CompletableFuture<String> small(String name) {
				return CompletableFuture.completedFuture(name + "-16");
			}

			@Override
			public CompletableFuture<String> large(String name) {
				return CompletableFuture.completedFuture(name + "-32");
			}
		});

		assertEquals("folder-16", icons.small("folder").get());
		assertEquals("folder-32", icons.large("folder").get());
	}
}
