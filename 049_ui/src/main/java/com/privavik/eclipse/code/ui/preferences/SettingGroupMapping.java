package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

/**
 * The setting groups that the settings page of one node shows, in place of the settings' own
 * categories.
 */
public class SettingGroupMapping {
	private String nodeid;
	private List<SettingGroup> groups;

	public String getNodeid() {
		return nodeid;
	}

	public List<SettingGroup> getGroups() {
		return groups;
	}

}
