/*
 * Mutable pairing of a list of setting default values with a scope string; both fields start null
 * until their setters run.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class ConfigurationSettingsChange extends IApiBase.Top {
	
	private List<SettingDefaultValue> settings;
	
	private String scope;

	public List<SettingDefaultValue> getSettings() {
		return settings;
	}

	public void setSettings(List<SettingDefaultValue> settings) {
		this.settings = settings;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
	
}
