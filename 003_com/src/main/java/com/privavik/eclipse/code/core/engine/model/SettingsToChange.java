package com.privavik.eclipse.code.core.engine.model;

/**
 * Settings to set and settings to remove, sent to the engine together.
 */
public class SettingsToChange {

	private java.util.Map<String, Object> set;
	private java.util.List<String> unset;

	public java.util.Map<String, Object> getSet() {
		return set;
	}

	@SuppressWarnings("unchecked")
	public void setSet(java.util.Map<String, ?> set) {
		this.set = (java.util.Map<String, Object>) set;
	}

	public java.util.List<String> getUnset() {
		return unset;
	}
	public void setUnset(java.util.List<String> unset) {
		this.unset = unset;
	}

	public SettingsToChange() {
		this.set = new java.util.HashMap<>();
		this.unset = new java.util.ArrayList<>();
	}
}
