package com.privavik.eclipse.blue.websphere.admin.proxy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Which first-failure captures the filter lets through to the log.
 */
public class MyEclipseFfdcProviderTest {

	private final MyEclipseFfdcProvider provider = new MyEclipseFfdcProvider();

	private boolean loggable(Throwable t) {
		return provider.getFfdc(t, this, "admin").isLoggable();
	}

	@Test
	public void knownNoiseIsFilteredAndOtherFailuresAreLogged() {
		assertFalse(loggable(new IllegalStateException("WVER0001E: product file missing")));
		assertFalse(loggable(new IllegalStateException("CWPKI0029E: no signer")));
		assertFalse(loggable(null));
		assertTrue(loggable(new IllegalStateException("connection refused")));
		// A throwable without a message is judged by its description.
		assertTrue(loggable(new NullPointerException()));
	}
}
