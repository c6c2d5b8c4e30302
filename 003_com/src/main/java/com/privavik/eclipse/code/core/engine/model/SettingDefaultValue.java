package com.privavik.eclipse.code.core.engine.model;

/**
 * A default value an extension gives to a setting.
 */
public class SettingDefaultValue {

	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
