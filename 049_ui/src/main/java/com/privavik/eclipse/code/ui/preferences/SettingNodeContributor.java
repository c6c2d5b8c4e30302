package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

/**
 * A page that the settings-tree mapping adds under the workspace or project settings base: its
 * full node id, label, description content and the setting keys (exact or regex) it gathers.
 */
public class SettingNodeContributor {
	private String id;
	private String label;
	private String content;
	private List<String> settings;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getContent() {
		return content;
	}

	public List<String> getSettings() {
		return settings;
	}

}
