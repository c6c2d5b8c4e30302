package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

/**
 * A node of the engine's settings tree: its path id (segments joined by '/'), label, the settings
 * it holds and its child nodes. The UI may attach the contributor that builds its preference page.
 */
public class WorkspaceSettingEntry extends IApiBase.Top {
	private String id;
	private String label;
	private List<Setting> settings;
	private List<WorkspaceSettingEntry> children;
	private transient IPreferenceNodeContributor preferenceNodeContributor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public List<Setting> getSettings() {
		return settings;
	}

	public void setSettings(List<Setting> settings) {
		this.settings = settings;
	}

	public List<WorkspaceSettingEntry> getChildren() {
		return children;
	}

	public void setChildren(List<WorkspaceSettingEntry> children) {
		this.children = children;
	}

	public IPreferenceNodeContributor getPreferenceNodeContributor() {
		return preferenceNodeContributor;
	}

	public void setPreferenceNodeContributor(IPreferenceNodeContributor preferenceNodeContributor) {
		this.preferenceNodeContributor = preferenceNodeContributor;
	}
}
