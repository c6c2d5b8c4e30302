// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

/** A VM reached directly over the V8 debugger protocol (e.g. Node.js). */
public interface StandaloneVm extends JavascriptVm {
	String getEmbedderName();

	/** Whether the VM answers within the time-out. */
	boolean isAlive(int timeoutMs);
}
