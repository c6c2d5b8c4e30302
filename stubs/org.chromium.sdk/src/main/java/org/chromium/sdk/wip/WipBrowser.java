// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk.wip;

import java.io.IOException;
import java.util.List;

/** A browser that serves the WebKit remote debugging protocol. */
public interface WipBrowser {
	List<? extends WipTabConnector> getTabs(WipBackend backend) throws IOException;

	interface WipTabConnector {
		String getUrl();

		String getTitle();

		boolean isAlreadyAttached();
	}
}
