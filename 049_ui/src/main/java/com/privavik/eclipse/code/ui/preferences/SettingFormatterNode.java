/*
 * Bean grouping a list of SettingFormatterMap entries under a node id; the setters keep the given
 * references and unset fields read as null.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

public class SettingFormatterNode {
	private String nodeid;
	private List<SettingFormatterMap> settings;

	public String getNodeid() {
		return nodeid;
	}

	public void setNodeid(String nodeid) {
		this.nodeid = nodeid;
	}

	public List<SettingFormatterMap> getSettings() {
		return settings;
	}

	public void setSettings(List<SettingFormatterMap> settings) {
		this.settings = settings;
	}

}
