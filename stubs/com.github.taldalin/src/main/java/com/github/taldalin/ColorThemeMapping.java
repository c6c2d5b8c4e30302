// Stand-in for the outside editor color theme plug-in's key mapping (com.github.taldalin, served by no
// registry): maps one theme key to one editor preference key; only the members the parts use.
package com.github.taldalin;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class ColorThemeMapping {

	protected final String pluginKey;

	protected final String themeKey;

	public ColorThemeMapping(String pluginKey, String themeKey) {
		this.pluginKey = pluginKey;
		this.themeKey = themeKey;
	}

	/** Writes the setting's color as "r,g,b" under the editor preference key. */
	public void putPreferences(IEclipsePreferences preferences, ColorThemeSetting setting) {
		Color c = setting.getColor();
		preferences.put(pluginKey, c.getR() + "," + c.getG() + "," + c.getB());
	}
}
