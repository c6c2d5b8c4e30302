package com.privavik.eclipse.code.server.projects;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The local server's secret travels in the _cmAuth query parameter; URLs shown to users lose it. */
public class LocalServeAuthorizationTest {

	@Test
	public void removeAuthenticationCutsTheSecretParameterOff() {
		assertEquals("http://127.0.0.1:8080/p/web/index.html",
				LocalServeAuthorization.removeAuthentication("http://127.0.0.1:8080/p/web/index.html?_cmAuth=abcdefghij"));
		assertEquals("http://127.0.0.1:8080/p/web/README.md?render=markdown", LocalServeAuthorization
				.removeAuthentication("http://127.0.0.1:8080/p/web/README.md?render=markdown&_cmAuth=abcdefghij"));
		assertEquals("http://127.0.0.1:8080/p/web/", LocalServeAuthorization.removeAuthentication("http://127.0.0.1:8080/p/web/"));
	}

	@Test
	public void generatedKeysAreTenLowercaseLetters() {
		String key = LocalServeAuthorization.generateKey();
		assertEquals(key, 10, key.length());
		assertEquals(key, "", key.replaceAll("[a-z]", ""));
	}
}
