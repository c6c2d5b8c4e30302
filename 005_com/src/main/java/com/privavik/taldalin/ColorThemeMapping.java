package com.privavik.taldalin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Maps one theme entry (themeKey) to one preference of a plug-in (pluginKey).
 */
public class ColorThemeMapping {

	protected final String pluginKey;
	protected final String themeKey;

	public ColorThemeMapping(String pluginKey, String themeKey) {
		this.pluginKey = pluginKey;
		this.themeKey = themeKey;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public String getThemeKey() {
		return themeKey;
	}

	/** Writes the setting's color into a preference node. */
	public void putPreferences(IEclipsePreferences preferences, ColorThemeSetting setting) {
		preferences.put(pluginKey, setting.getColor().asRGB());
	}

	/** Writes the setting's color for the plug-in into a preferences store. */
	public void putPreferences(IECTPluginPreferencesStore store, String pluginId, ColorThemeSetting setting) {
		store.savePreference(pluginId, pluginKey, setting.getColor().asRGB());
	}
}
