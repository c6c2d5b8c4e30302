// Stand-in for the Chromium JavaScript debugger core plug-in (org.chromium.debug.core), which no registry serves:
// only the types and members that the parts call; it opens no debugger connections.
package org.chromium.debug.core.model;

import java.io.IOException;

import org.chromium.sdk.wip.WipBackend;
import org.chromium.sdk.wip.WipBrowser;

/** Chooses the browser tab to debug; null cancels. */
public interface WipTabSelector {
	WipBrowser.WipTabConnector selectTab(BrowserAndBackend browserAndBackend) throws IOException;

	interface BrowserAndBackend {
		WipBrowser getBrowser();

		WipBackend getBackend();
	}
}
