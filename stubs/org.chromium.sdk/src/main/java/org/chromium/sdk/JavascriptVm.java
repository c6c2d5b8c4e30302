// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import java.util.Collection;

/** A connected JavaScript VM. */
public interface JavascriptVm {

	interface BreakpointCallback {
		void success(Breakpoint breakpoint);

		void failure(String errorMessage);
	}

	interface SuspendCallback {
		void success();

		void failure(Exception reason);
	}

	interface ScriptsCallback {
		void success(Collection<Script> scripts);

		void failure(String errorMessage);
	}

	boolean detach();

	boolean isAttached();

	String getVersion();

	void suspend(SuspendCallback callback);

	RelayOk getScripts(ScriptsCallback callback, SyncCallback syncCallback);

	RelayOk setBreakpoint(Breakpoint.Target target, int line, int column, boolean enabled, String condition,
			BreakpointCallback callback, SyncCallback syncCallback);

	BreakpointTypeExtension getBreakpointTypeExtension();

	IgnoreCountBreakpointExtension getIgnoreCountBreakpointExtension();

	RestartFrameExtension getRestartFrameExtension();
}
