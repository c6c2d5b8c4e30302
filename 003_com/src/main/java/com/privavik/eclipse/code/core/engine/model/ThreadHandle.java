package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

/**
 * A thread of a debugged process: its name, whether it is stopped, and its stack frames (top
 * first). The frame list is stored as passed in, not copied.
 */
public class ThreadHandle extends DebugHandle {
	private final String name;
	private final boolean stopped;
	private final List<StackFrameHandle> stackFrameHandles;

	public ThreadHandle(String id, String processId, String name, boolean stopped, List<StackFrameHandle> stackFrameHandles) {
		super(id, processId);
		this.name = name;
		this.stopped = stopped;
		this.stackFrameHandles = stackFrameHandles;
	}

	public String getName() {
		return name;
	}

	public boolean isStopped() {
		return stopped;
	}

	public List<StackFrameHandle> getStackFrameHandles() {
		return stackFrameHandles;
	}
}
