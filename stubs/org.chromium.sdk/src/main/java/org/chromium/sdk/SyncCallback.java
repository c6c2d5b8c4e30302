// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

/** Called once an asynchronous call has finished, after its result callback. */
public interface SyncCallback {
	void callbackDone(RuntimeException e);
}
