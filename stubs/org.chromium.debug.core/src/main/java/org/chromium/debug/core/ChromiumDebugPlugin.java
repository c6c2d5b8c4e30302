// Stand-in for the Chromium JavaScript debugger core plug-in (org.chromium.debug.core), which no registry serves:
// only the types and members that the parts call; it opens no debugger connections.
package org.chromium.debug.core;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

public class ChromiumDebugPlugin {
	public static final String PLUGIN_ID = "org.chromium.debug.core";

	/** To the platform log; outside a running platform to standard error. */
	public static void log(Throwable e) {
		if (!Platform.isRunning()) {
			e.printStackTrace();
			return;
		}
		ILog.of(ChromiumDebugPlugin.class).log(new Status(IStatus.ERROR, PLUGIN_ID, String.valueOf(e.getMessage()), e));
	}
}
