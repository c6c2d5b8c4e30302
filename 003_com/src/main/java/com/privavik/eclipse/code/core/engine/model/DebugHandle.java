package com.privavik.eclipse.code.core.engine.model;

/**
 * Base of the handles that name a debug element in the engine: its id and its process.
 */
public class DebugHandle {

	private String id;
	private String processId;

	public String getId() {
		return id;
	}

	public String getProcessId() {
		return processId;
	}

	public DebugHandle(String id, String processId) {
		this.id = id;
		this.processId = processId;
	}
}
