package com.privavik.taldalin;

/**
 * Where a calculated color theme is written: preference values by plug-in id and key.
 */
public interface IECTPluginPreferencesStore {

	void savePreference(String pluginId, String key, String value);

	void removePreference(String pluginId, String key);

	String[] getPreferenceKeysFor(String pluginId);

	String readPreference(String pluginId, String key);
}
