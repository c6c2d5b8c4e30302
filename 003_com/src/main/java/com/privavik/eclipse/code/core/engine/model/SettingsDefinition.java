package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.annotations.SerializedName;

/**
 * A setting the engine knows, with its default value.
 */
public class SettingsDefinition {

	private String name;
	@SerializedName("default")
	private Object defaultValue;
	private java.util.List<String> type;
	private String description;
	@SerializedName("enum")
	private java.util.List<String> enumValues;
	private String pattern;
	private boolean projectScope;
	/** The cell editor that the UI made for this setting, kept with it. */
	private transient Object data;

	public String getName() {
		return name;
	}

	public Object getDefault() {
		return defaultValue;
	}
	public java.util.List<String> getType() {
		return type;
	}
	public String getDescription() {
		return description;
	}
	public java.util.List<String> getEnum() {
		return enumValues;
	}
	public String getPattern() {
		return pattern;
	}
	public boolean isProjectScope() {
		return projectScope;
	}
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
}
