package com.privavik.eclipse.code.ui.preferences;

/**
 * Moves one setting from a source node of the settings tree to a target node. A removal drops the
 * setting from the source node when the target node does not exist.
 */
public class SettingRelocation {
	private String settingId;
	private String sourceNode;
	private String targetNode;
	private boolean removal;

	public String getSettingId() {
		return settingId;
	}

	public String getSourceNode() {
		return sourceNode;
	}

	public String getTargetNode() {
		return targetNode;
	}

	public boolean isRemoval() {
		return removal;
	}

}
