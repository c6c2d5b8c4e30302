package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.JsonElement;

/**
 * A command the engine answers for a code lens: its id and its arguments as the engine sent them.
 */
public class Command {

	private String id;

	private JsonElement arguments;

	public String getId() {
		return id;
	}

	public JsonElement getArguments() {
		return arguments;
	}
}
