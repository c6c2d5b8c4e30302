/*
 * Callbacks for a debug session's process as it is starting, once it has started and once it has
 * stopped, plus a notice carrying the debug target handles whose call stacks changed.
 */
package com.privavik.eclipse.code.debug.model;

import com.privavik.eclipse.code.core.engine.model.DebugTargetHandle;
import com.privavik.eclipse.code.core.engine.model.ProcessHandle;

import java.util.List;

public interface ICodeDebugSessionLifecycleListener {

	void sessionStarted(ProcessHandle processHandle);

	void sessionStopped(ProcessHandle processHandle);

	void sessionStarting(ProcessHandle processHandle);

	void sessionCallStackChanged(List<DebugTargetHandle> targetHandles);
}
