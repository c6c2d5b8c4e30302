/*
 * Carries a label, a content string and a settings list set through its setters, and turns them
 * into UI: createPreferenceNode builds a SettingsNode and createPreferencePage builds a
 * SettingsPreferencePage, both given the same content. The setters must run first, since the
 * getters and both factories read only these fields.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.eclipse.code.core.engine.model.IPreferenceNodeContributor;
import com.privavik.eclipse.code.core.engine.model.Setting;
import com.privavik.eclipse.code.core.engine.model.SettingsScope;
import com.privavik.eclipse.code.core.engine.model.WorkspaceSettingEntry;

import java.util.List;

import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.preference.PreferencePage;

public class WorkbenchPreferenceContributor implements IPreferenceNodeContributor {
    private String label;
    private String content;
    private List<Setting> settings;

    @Override
    public PreferenceNode createPreferenceNode(Object context, Object activeElement, WorkspaceSettingEntry entry) {
        // The entry's label is overwritten with this contributor's label, which is null if
        // setLabel was never called.
        entry.setLabel(getLabel());
        return new SettingsNode(entry, content);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public PreferencePage createPreferencePage(WorkspaceSettingEntry entry, SettingsScope scope) {
        return new SettingsPreferencePage(entry, scope, null, content);
    }

    @Override
    public void setLabel(String label) {
        this.label = label;

    }

    public String getContent() {
        return content;
    }

    @Override
    public void setContent(String content) {
        this.content = content;

    }

    @Override
    public void setSettings(List<Setting> settings) {
        this.settings = settings;

    }

    @Override
    public List<Setting> getSettings() {
        return settings;
    }

}
