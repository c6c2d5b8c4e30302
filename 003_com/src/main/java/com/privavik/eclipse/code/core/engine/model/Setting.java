package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * One setting of the engine's settings tree (an entry of WorkspaceSettingEntry.getSettings()): its
 * key, the title and category it is shown under, its value type, description lines, default
 * value and allowed values.
 */
public class Setting {
	private String key;
	private String title;
	private String category;
	private String type;
	private List<String> description;
	@SerializedName("default")
	private Object defaultValue;
	@SerializedName("enum")
	private List<Object> enums;
	private boolean optional;
	private boolean projectScope;

	public String getKey() {
		return key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public List<String> getDescription() {
		return description;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object defaultValue) {
		this.defaultValue = defaultValue;
	}

	public List<Object> getEnums() {
		return enums;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isProjectScope() {
		return projectScope;
	}
}
