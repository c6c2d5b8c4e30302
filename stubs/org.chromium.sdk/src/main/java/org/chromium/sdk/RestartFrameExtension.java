// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import org.chromium.sdk.util.GenericCallback;

public interface RestartFrameExtension {
	boolean canRestartFrame(CallFrame callFrame);

	RelayOk restartFrame(CallFrame callFrame, GenericCallback<Boolean> callback, SyncCallback syncCallback);
}
