// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** A SyncCallback that a caller can wait on until the asynchronous call is done. */
public class CallbackSemaphore implements SyncCallback {

	public static final long OPERATION_TIMEOUT_MS = 120000;

	private final Semaphore semaphore = new Semaphore(0);
	private volatile RuntimeException savedException;

	public void callbackDone(RuntimeException e) {
		savedException = e;
		semaphore.release();
	}

	/** Waits up to the default time-out; returns false when it ran out. */
	public boolean tryAcquireDefault(RelayOk relayOk) {
		try {
			return semaphore.tryAcquire(OPERATION_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}

	/** Waits up to the default time-out; an exception thrown in the callback is rethrown here. */
	public void acquireDefault(RelayOk relayOk) {
		if (!tryAcquireDefault(relayOk)) {
			throw new RuntimeException("Timed out");
		}
		if (savedException != null) {
			throw new RuntimeException("Exception saved from callback", savedException);
		}
	}
}
