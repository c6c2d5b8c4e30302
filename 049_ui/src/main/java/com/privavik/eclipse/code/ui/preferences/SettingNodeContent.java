package com.privavik.eclipse.code.ui.preferences;

/**
 * Description text shown at the top of the settings page of a node, for one scope ("workspace" or
 * "project").
 */
public class SettingNodeContent {
	private String nodeid;
	private String scope;
	private String content;

	public String getNodeid() {
		return nodeid;
	}

	public String getScope() {
		return scope;
	}

	public String getContent() {
		return content;
	}

}
