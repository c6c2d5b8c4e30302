/*
 * Supplies property-page nodes and pages for setting entries and passes its content string to
 * both. createPreferenceNode stores the element it is given and createPreferencePage reuses that
 * stored element, so a node should be created before its page. The label and settings are only
 * held for callers.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.IPreferenceNodeContributor;
import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;

import java.util.List;

import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.ui.internal.dialogs.RegistryPageContributor;

public class PropertiesPreferenceContributor implements
		IPreferenceNodeContributor {

	private String label;
	private String content;
	private List<Setting> settings;
	private Object element;

	public PreferenceNode createPreferenceNode(Object pageContributor,
			Object element, WorkspaceSettingEntry entry) {
		this.element = element;
		// pageContributor must be a RegistryPageContributor, or the cast throws
		// ClassCastException.
		return new SettingPropertyNode((RegistryPageContributor) pageContributor, element, entry, content);
	}

	public PreferencePage createPreferencePage(
			WorkspaceSettingEntry selection, SettingsScope settingsScope) {
		return new SettingsPreferencePage(selection, settingsScope, element, content);
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setSettings(List<Setting> settings) {
		this.settings = settings;
	}
	
	public List<Setting> getSettings() {
		return settings;
	}
}
