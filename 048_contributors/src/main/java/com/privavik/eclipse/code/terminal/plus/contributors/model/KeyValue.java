package com.privavik.eclipse.code.terminal.plus.contributors.model;

/**
 * One environment variable setting. A null value drops an earlier setting of the same key.
 */
public class KeyValue {

	private String key;
	private String value;

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
