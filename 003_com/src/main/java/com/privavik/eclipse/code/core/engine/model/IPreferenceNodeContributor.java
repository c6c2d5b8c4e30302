/*
 * Contract for something that builds a preference node and a preference page from a workspace
 * setting entry and also carries a label, a content string and a settings list. The node factory
 * takes its scope and parent as plain Objects, while the page factory takes a typed SettingsScope.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;

 public interface IPreferenceNodeContributor {
	
	PreferenceNode createPreferenceNode(Object settingScope, Object parentNode, WorkspaceSettingEntry entry) ;
	
	PreferencePage createPreferencePage(final WorkspaceSettingEntry entry, final SettingsScope settingScope);
	
	String getLabel();
	
	void setLabel(String label);
	
	String getContent();
	
	void setContent(String content);
	
	void setSettings(List<Setting> settings);
	
	List<Setting> getSettings();
}
