// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk.wip;

/** An implementation of the WebKit remote debugging protocol, registered under an id. */
public interface WipBackend {
	String getId();
}
