// Stand-in for the outside editor color theme plug-in's generic mapper (com.github.taldalin, served by no
// registry): subclasses choose the mapping class for each key pair; only the members the parts use.
package com.github.taldalin.mapper;

import com.github.taldalin.ColorThemeMapping;

public class GenericMapper {

	protected ColorThemeMapping createMapping(String pluginKey, String themeKey) {
		return new ColorThemeMapping(pluginKey, themeKey);
	}
}
