package com.privavik.eclipse.code.ui.themes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of one mapped color preference: its key in the plugin's node, the label shown on the
 * syntax coloring page, the engine scopes it colors, its light and dark defaults (in the mapping's
 * format), the DevStyle theme entry that may supply it, and "check" when a "key.enabled"
 * companion switches it on.
 */
public class Preference {

	@SerializedName("label")
	@Expose
	private String label;

	@SerializedName("key")
	@Expose
	private String key;

	@SerializedName("scope")
	@Expose
	private List<String> scope = new ArrayList<>();

	@SerializedName("light")
	@Expose
	private String light;

	@SerializedName("dark")
	@Expose
	private String dark;

	@SerializedName("devStyleKey")
	@Expose
	private String devStyleKey;

	@SerializedName("enablement")
	@Expose
	private String enablement;

	public String getLabel() {
		return label;
	}

	public String getKey() {
		return key;
	}

	public List<String> getScope() {
		return scope;
	}

	public String getLight() {
		return light;
	}

	public String getDark() {
		return dark;
	}

	public String getDevStyleKey() {
		return devStyleKey;
	}

	public String getEnablement() {
		return enablement;
	}
}
