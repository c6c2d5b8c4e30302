// Stand-in for the Chromium JavaScript debugger core plug-in (org.chromium.debug.core), which no registry serves:
// only the types and members that the parts call; it opens no debugger connections.
package org.chromium.debug.core.model;

import org.chromium.sdk.ConnectionLogger;

/** Creates a logger for a connection of the given title; null for none. */
public interface NamedConnectionLoggerFactory {
	ConnectionLogger createLogger(String title);
}
