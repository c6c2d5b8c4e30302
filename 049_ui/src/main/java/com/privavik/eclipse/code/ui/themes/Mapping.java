package com.privavik.eclipse.code.ui.themes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of one entry of the theme mapping file: the color preferences of one plugin's node for a
 * language, and the format in which that plugin stores them.
 */
public class Mapping {

	@SerializedName("language")
	@Expose
	private String language;

	@SerializedName("plugin")
	@Expose
	private String plugin;

	@SerializedName("configuration")
	@Expose
	private Configuration configuration;

	@SerializedName("preferences")
	@Expose
	private List<Preference> preferences = new ArrayList<>();

	public String getLanguage() {
		return language;
	}

	public String getPlugin() {
		return plugin;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public List<Preference> getPreferences() {
		return preferences;
	}
}
