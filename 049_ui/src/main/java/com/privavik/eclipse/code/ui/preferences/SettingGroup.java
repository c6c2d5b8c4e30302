package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

/**
 * One titled group of setting keys on a settings page.
 */
public class SettingGroup {
	private String title;
	private List<String> settings;

	public String getTitle() {
		return title;
	}

	public List<String> getSettings() {
		return settings;
	}

}
