package com.privavik.taldalin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Maps one theme entry onto a semantic highlighting preference group of a plug-in: pluginKey is the
 * group's prefix (e.g. "semanticHighlighting.field"), and the color, switch and styles are stored
 * under pluginKey + separator + "color" / "enabled" / "bold" / "italic" / "underline" /
 * "strikethrough".
 */
public class ColorThemeSemanticHighlightingMapping extends ColorThemeMapping {

	protected String separator = ".";

	public ColorThemeSemanticHighlightingMapping(String pluginKey, String themeKey) {
		super(pluginKey, themeKey);
	}

	@Override
	public void putPreferences(IEclipsePreferences preferences, ColorThemeSetting setting) {
		preferences.put(pluginKey + separator + "color", setting.getColor().asRGB());
		preferences.putBoolean(pluginKey + separator + "enabled", true);
		preferences.putBoolean(pluginKey + separator + "bold", setting.isBoldEnabled());
		preferences.putBoolean(pluginKey + separator + "italic", setting.isItalicEnabled());
		preferences.putBoolean(pluginKey + separator + "underline", setting.isUnderlineEnabled());
		preferences.putBoolean(pluginKey + separator + "strikethrough", setting.isStrikethroughEnabled());
	}

	@Override
	public void putPreferences(IECTPluginPreferencesStore store, String pluginId, ColorThemeSetting setting) {
		store.savePreference(pluginId, pluginKey + separator + "color", setting.getColor().asRGB());
		store.savePreference(pluginId, pluginKey + separator + "enabled", "true");
		store.savePreference(pluginId, pluginKey + separator + "bold", setting.isBoldEnabled().toString());
		store.savePreference(pluginId, pluginKey + separator + "italic", setting.isItalicEnabled().toString());
		store.savePreference(pluginId, pluginKey + separator + "underline", setting.isUnderlineEnabled().toString());
		store.savePreference(pluginId, pluginKey + separator + "strikethrough", setting.isStrikethroughEnabled().toString());
	}
}
