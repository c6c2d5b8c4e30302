/*
 * A DebugHandle built from an id and process id that also keeps the process name, the LaunchHandle
 * it came from and a no-debug flag, all fixed at construction.
 */
package com.privavik.eclipse.code.core.engine.model;

public class ProcessHandle extends DebugHandle {
	private final String name;
	private final boolean isNoDebug;
	private final LaunchHandle launchHandle;
	
	public ProcessHandle(String id, String processId, String name, LaunchHandle launchHandle, boolean isNoDebug) {
		super(id, processId);
		this.name = name;
		this.launchHandle = launchHandle;
		this.isNoDebug = isNoDebug;
	}

	public String getName() {
		return name;
	}

	public LaunchHandle getLaunchHandle() {
		return launchHandle;
	}
	
	public boolean isNoDebug() {
		return isNoDebug;
	}
}
