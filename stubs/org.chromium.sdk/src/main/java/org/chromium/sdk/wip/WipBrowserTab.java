// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk.wip;

import java.io.IOException;

import org.chromium.sdk.RelayOk;
import org.chromium.sdk.SyncCallback;
import org.chromium.sdk.util.GenericCallback;

/** A browser tab attached over the WebKit remote debugging protocol. */
public interface WipBrowserTab {
	void activate() throws IOException;

	void close() throws IOException;

	RelayOk setDisableBrowserCache(boolean value, GenericCallback<Void> callback, SyncCallback syncCallback);
}
