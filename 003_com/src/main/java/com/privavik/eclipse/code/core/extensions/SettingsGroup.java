/*
 * Named group that maps each setting key to whether it is required. Adding a key again overwrites
 * its flag, and getSettings returns the live, unordered map.
 */
package com.privavik.eclipse.code.core.extensions;

import java.util.HashMap;
import java.util.Map;

public class SettingsGroup {

	String name;
	String id;
	/**
	 * Setting key to required flag.
	 */
	Map<String, Boolean> settings = new HashMap<>();

	public SettingsGroup(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public void addSetting(String key, boolean requried) {
		settings.put(key, new Boolean(requried));
	}

	public Map<String, Boolean> getSettings() {
		return settings;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

}
