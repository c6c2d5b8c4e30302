// Stand-in for the Chromium debugger SDK (org.chromium.sdk), which no registry serves: the protocol client
// is not rebuilt; only the types and members that the parts call.
package org.chromium.sdk;

import java.util.Collection;
import java.util.List;

/** The state of a suspended VM. */
public interface DebugContext {
	enum StepAction {
		CONTINUE, IN, OVER, OUT
	}

	enum State {
		NORMAL, EXCEPTION
	}

	State getState();

	List<? extends CallFrame> getCallFrames();

	Collection<? extends Breakpoint> getBreakpointsHit();

	JsEvaluateContext getGlobalEvaluateContext();

	RelayOk continueVm(StepAction stepAction, int stepCount, ContinueCallback callback, SyncCallback syncCallback);

	interface ContinueCallback {
		void success();

		void failure(String errorMessage);
	}
}
