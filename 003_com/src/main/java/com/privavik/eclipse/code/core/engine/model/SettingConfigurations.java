/*
 * Holds a Gson JsonArray of configurations, null until set; the getter returns that array itself,
 * so edits show through.
 */
package com.privavik.eclipse.code.core.engine.model;

import com.google.gson.JsonArray;

public class SettingConfigurations extends IApiBase.Top {
	
	private JsonArray configurations;

	public JsonArray getConfigurations() {
		return configurations;
	}

	public void setConfigurations(JsonArray configurations) {
		this.configurations = configurations;
	}
	
}
