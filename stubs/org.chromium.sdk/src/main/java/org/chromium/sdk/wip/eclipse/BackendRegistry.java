// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk.wip.eclipse;

import java.util.Collections;
import java.util.List;

import org.chromium.sdk.wip.WipBackend;

/** The protocol backends installed; this stand-in has none. */
public class BackendRegistry {
	public static final BackendRegistry INSTANCE = new BackendRegistry();

	public List<? extends WipBackend> getBackends() {
		return Collections.emptyList();
	}
}
