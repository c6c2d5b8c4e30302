// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import org.chromium.sdk.util.GenericCallback;

/** A script loaded in the VM. */
public interface Script {
	String getName();

	Object getId();

	int getStartLine();

	int getStartColumn();

	String getSource();

	/** Replaces the script text in the VM (live edit). */
	RelayOk setSourceOnRemote(String newSource, GenericCallback<Void> callback, SyncCallback syncCallback);
}
