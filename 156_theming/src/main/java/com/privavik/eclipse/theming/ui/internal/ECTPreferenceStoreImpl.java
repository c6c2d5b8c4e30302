/*
 * Adapts a caller-supplied nested map into a per-plugin preference store. The outer key is a
 * plugin id with its dots turned into hyphens, and the inner map holds that plugin's key/value
 * pairs. getPreferences returns the same map object, so writes through this store show up there.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.taldalin.IECTPluginPreferencesStore;

import java.util.HashMap;
import java.util.Map;

public class ECTPreferenceStoreImpl implements IECTPluginPreferencesStore {

    final Map<String, Map<String, String>> preferences;
    
    public ECTPreferenceStoreImpl(Map<String, Map<String, String>> preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public void savePreference( String pluginId, String key, String value ) {
        // Every method normalizes the id the same way, e.g. "org.a.b" becomes "org-a-b", so reads
        // and writes meet on one entry; the escaped dot matches only literal dots.
        pluginId = pluginId.replaceAll("\\.", "-");
        Map<String, String> pluginPrefs = preferences.get( pluginId );
        if( pluginPrefs == null ) {
            pluginPrefs = new HashMap<>();
            preferences.put( pluginId, pluginPrefs );
        }
        pluginPrefs.put( key, value );
        
    }

    @Override
    public void removePreference( String pluginId, String key ) {
        pluginId = pluginId.replaceAll("\\.", "-");
        Map<String, String> pluginPrefs = preferences.get( pluginId );
        // With no entry for the plugin there is nothing to remove, and no empty entry is created.
        if( pluginPrefs == null ) {
            return;
        }
        pluginPrefs.remove( key );
    }
    
    public Map<String, Map<String, String>> getPreferences() {
        return preferences;
    }

    @Override
    public String[] getPreferenceKeysFor(String pluginId) {
        pluginId = pluginId.replaceAll("\\.", "-");
        Map<String, String> pluginPrefs = preferences.get( pluginId );
        if( pluginPrefs == null ) {
            return new String[0];
        }
        return pluginPrefs.keySet().toArray( new String[ pluginPrefs.size() ] );
    }

    @Override
    public String readPreference(String pluginId, String key) {
        pluginId = pluginId.replaceAll("\\.", "-");
        Map<String, String> pluginPrefs = preferences.get( pluginId );
        if( pluginPrefs == null ) {
            return null;
        }
        return pluginPrefs.get( key );
    }
}
