/*
 * Listener for debug-service events, with one method for each method of the IDebugService block of
 * IFrontendAPI. The signatures match, so a frontend implementation can pass each call straight
 * through.
 */
package com.privavik.eclipse.code.core.engine.api;

import com.privavik.eclipse.code.core.engine.model.BreakpointHandle;
import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;

import java.util.List;

public interface IDebugEventHandler {
	void onDebugServiceInitialized();

	void onProcessStarting(ProcessHandle process);

	void onProcessStarted(ProcessHandle process);

	void onProcessStopped(ProcessHandle process);

	void onLaunchConfigChanged();

	void onCallStackChanged(List<DebugTargetHandle> ts);

	void onSessionBreakpointsChanged(List<BreakpointHandle> bs);
}
