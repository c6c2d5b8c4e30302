package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.annotations.SerializedName;

/**
 * A setting the engine knows, with its default value.
 */
public class SettingsDefinition {

	private String name;
	@SerializedName("default")
	private Object defaultValue;

	public String getName() {
		return name;
	}

	public Object getDefault() {
		return defaultValue;
	}
}
