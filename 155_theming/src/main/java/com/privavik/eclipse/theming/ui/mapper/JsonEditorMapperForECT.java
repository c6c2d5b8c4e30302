/*
 * Writes a color theme setting into a preference whose value starts with a hex color followed by
 * pipe-separated style fields. createMapping supplies a Mapping for each plugin/theme key pair.
 * Its putPreferences reads the current value from the given node, falling back to the
 * default-scope node of the same name, then either writes a fresh value with default style fields
 * or swaps in the new color ahead of the existing fields.
 */
package com.privavik.eclipse.theming.ui.mapper;

import com.github.taldalin.Color;
import com.github.taldalin.ColorThemeMapping;
import com.github.taldalin.ColorThemeSetting;
import com.github.taldalin.mapper.GenericMapper;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class JsonEditorMapperForECT extends GenericMapper {
	private static class Mapping extends ColorThemeMapping {
		public Mapping(String pluginKey, String themeKey) {
			super(pluginKey, themeKey);
		}

		public void putPreferences(IEclipsePreferences preferences, ColorThemeSetting setting) {
			IEclipsePreferences defProps = DefaultScope.INSTANCE.getNode(preferences.name());

			Color c = setting.getColor();
			String newColor = getColorString(c.getR(), c.getG(), c.getB());

			// Looking in the instance node before the default node keeps any style flags the user
			// has already set.
			String val = preferences.get(pluginKey, null);
			if (val == null) {
				val = defProps.get(pluginKey, null);
			}

			if (val == null) {
				preferences.put(pluginKey, newColor + " | null | false | false | false | false");
			} else {
				// replace only the color part, keeping the style flags that follow it
				int index = val.indexOf('|');
				if (index > 0) {
					// Starting one character before the separator keeps the space ahead of it; for
					// "#aabbcc | null | false" the index is 8, so the kept part is " | null |
					// false" and the result is "#112233 | null | false".
					val = newColor +  val.substring(index - 1);
					preferences.put(pluginKey, val);
				}
			}
		}
	};

	@Override
	protected ColorThemeMapping createMapping(String pluginKey, String themeKey) {
		return new Mapping(pluginKey, themeKey);
	}	

	private static String getColorString(int r, int g, int b) {
		return "#" + getHexString(r, 2)
				+ getHexString(g, 2)
				+ getHexString(b, 2);
	}

	private static String getHexString(int value, int width) {
		String str = Integer.toHexString(value);
		// Left-pads with zeros up to width, so 10 becomes "a" and then "0a".
		for(int i = str.length(); i < width; i++){
			str = "0" + str;
		}
		return str;
	}	
}
