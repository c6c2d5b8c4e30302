/*
 * Immutable debug handle that adds a list of thread handles and two capability flags to the id and
 * process id kept by its parent. The list reference is stored as passed, with no copy, so later
 * changes the caller makes to that list show through getThreadHandles.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class DebugTargetHandle extends DebugHandle {

	private final List<ThreadHandle> threadHandles;
	private final boolean supportsDelayedStackTraceLoading;
	private final boolean supportsSetVariable;

	public DebugTargetHandle(String id, String processId, List<ThreadHandle> threadHandles, boolean supportsDelayedStackTraceLoading, boolean supportsSetVariable) {
		super(id, processId);
		this.threadHandles = threadHandles;
		this.supportsDelayedStackTraceLoading = supportsDelayedStackTraceLoading;
		this.supportsSetVariable = supportsSetVariable;
	}

	public List<ThreadHandle> getThreadHandles() {
		return threadHandles;
	}
	
	public boolean isSupportsDelayedStackTraceLoading() {
		return supportsDelayedStackTraceLoading;
	}

	public boolean isSupportsSetVariable() {
		return supportsSetVariable;
	}

}
