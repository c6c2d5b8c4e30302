// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

/** Receives the events of a connected VM. */
public interface DebugEventListener {
	void suspended(DebugContext context);

	void resumed();

	void disconnected();

	void scriptLoaded(Script newScript);

	void scriptCollected(Script script);
}
