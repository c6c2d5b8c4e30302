package com.privavik.eclipse.code.core.engine.model;

/**
 * A default value an extension gives to a setting.
 */
public class SettingDefaultValue {

	private String key;
	private com.google.gson.JsonElement value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public com.google.gson.JsonElement getValue() {
		return value;
	}

	public void setValue(com.google.gson.JsonElement value) {
		this.value = value;
	}
}
