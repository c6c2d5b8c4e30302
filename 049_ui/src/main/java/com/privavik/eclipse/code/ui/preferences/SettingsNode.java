package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;

import org.eclipse.jface.preference.PreferenceNode;

/**
 * Workspace preference node of one entry of the engine's settings tree. Its id is the entry id and
 * its label the entry label; the page is built on first show, by the entry's own contributor when
 * it has one, else as a settings page of the workspace scope.
 */
public class SettingsNode extends PreferenceNode {

	private WorkspaceSettingEntry entry;
	private String content;

	public SettingsNode(WorkspaceSettingEntry entry, String content) {
		super(entry.getId(), entry.getLabel(), null, null);
		this.entry = entry;
		this.content = content;
	}

	@Override
	public void createPage() {
		SettingsScope scope = new SettingsScope();
		scope.setScope(SettingsScope.Scope.workspace);
		setPage(entry.getPreferenceNodeContributor() != null
				? entry.getPreferenceNodeContributor().createPreferencePage(entry, scope)
				: new SettingsPreferencePage(entry, scope, null, content));
	}

}
