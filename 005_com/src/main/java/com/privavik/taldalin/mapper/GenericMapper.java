package com.privavik.taldalin.mapper;

import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeMapping;
import com.privavik.taldalin.ColorThemeSemanticHighlightingMapping;
import com.privavik.taldalin.ColorThemeSetting;
import com.privavik.taldalin.IECTPluginPreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Maps the entries of a color theme onto the preferences of one plug-in, one mapping per
 * preference key. Subclasses change how a value is written by creating their own mappings.
 */
public class GenericMapper {

	protected String pluginId;
	private final List<ColorThemeMapping> mappings = new ArrayList<>();

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public String getPluginId() {
		return pluginId;
	}

	public GenericMapper addMapping(String pluginKey, String themeKey) {
		mappings.add(createMapping(pluginKey, themeKey));
		return this;
	}

	protected ColorThemeMapping createMapping(String pluginKey, String themeKey) {
		return new ColorThemeMapping(pluginKey, themeKey);
	}

	/** The mapping of a semantic highlighting key (pluginKey is the key's prefix, e.g. "semanticHighlighting.field"). */
	protected ColorThemeSemanticHighlightingMapping createSemanticHighlightingMapping(String pluginKey, String themeKey) {
		return new ColorThemeSemanticHighlightingMapping(pluginKey, themeKey);
	}

	/**
	 * Writes each mapped entry of the theme into the store. An override for a theme key ("r,g,b")
	 * wins over the theme's own entry; entries the theme lacks are left out.
	 */
	public void map(ColorTheme theme, IECTPluginPreferencesStore store, Map<String, String> overrides) {
		for (ColorThemeMapping mapping : mappings) {
			ColorThemeSetting setting = setting(theme, mapping, overrides);
			if (setting != null) {
				mapping.putPreferences(store, pluginId, setting);
			}
		}
	}

	/** Writes each mapped entry of the theme into a preference node. */
	public void map(ColorTheme theme, IEclipsePreferences preferences) {
		for (ColorThemeMapping mapping : mappings) {
			ColorThemeSetting setting = setting(theme, mapping, null);
			if (setting != null) {
				mapping.putPreferences(preferences, setting);
			}
		}
	}

	private static ColorThemeSetting setting(ColorTheme theme, ColorThemeMapping mapping, Map<String, String> overrides) {
		String override = overrides == null ? null : overrides.get(mapping.getThemeKey());
		ColorThemeSetting setting = override != null ? new ColorThemeSetting(override)
				: theme.getEntries().get(mapping.getThemeKey());
		return setting == null || setting.getColor() == null ? null : setting;
	}
}
