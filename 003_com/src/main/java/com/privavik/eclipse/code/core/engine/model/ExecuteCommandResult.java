package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.JsonElement;

/**
 * The engine's answer to a command run for a file: whether the command ran, and the data it
 * returned as the engine sent it.
 */
public class ExecuteCommandResult {

	private boolean executed;

	private JsonElement data;

	public boolean isExecuted() {
		return executed;
	}

	public JsonElement getData() {
		return data;
	}
}
