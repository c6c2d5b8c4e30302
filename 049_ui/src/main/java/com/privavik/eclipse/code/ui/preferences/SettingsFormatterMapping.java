/*
 * Holds one list of SettingFormatterNode entries, named mappings, behind a plain getter and
 * setter.
 */
package com.privavik.eclipse.code.ui.preferences;

import java.util.List;

public class SettingsFormatterMapping {

	private List<SettingFormatterNode> mappings;

	public List<SettingFormatterNode> getMappings() {
		return mappings;
	}

	public void setMappings(List<SettingFormatterNode> settings) {
		this.mappings = settings;
	}

}
