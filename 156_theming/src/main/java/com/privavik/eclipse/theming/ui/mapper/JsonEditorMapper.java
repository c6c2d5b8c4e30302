/*
 * Writes a theme color into an editor preference stored as a pipe-separated text-attribute string,
 * changing only the leading color field. createMapping wraps each plugin/theme key pair in a
 * private Mapping. Its putPreferences reads the attribute from the given node, falling back to the
 * default scope of the same node name. It then either writes a fresh attribute or replaces the
 * color in front of the first '|'.
 */
package com.privavik.eclipse.theming.ui.mapper;

import com.privavik.taldalin.Color;
import com.privavik.taldalin.ColorThemeMapping;
import com.privavik.taldalin.ColorThemeSetting;
import com.privavik.taldalin.mapper.GenericMapper;

import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class JsonEditorMapper extends GenericMapper {
	
	private static class Mapping extends ColorThemeMapping {

		public Mapping(String pluginKey, String themeKey) {
			super(pluginKey, themeKey);
		}
		
		public void putPreferences(IEclipsePreferences to, ColorThemeSetting setting) {
			IEclipsePreferences defaultPrefs = DefaultScope.INSTANCE.getNode(to.name());
			Color c = setting.getColor();
			String textColorValue = getColorString(c.getR(), c.getG(), c.getB());
			String textAttribute = to.get(pluginKey, null);
			if (textAttribute == null) {
				textAttribute = defaultPrefs.get(pluginKey, null);
			}
			if (textAttribute == null) {
				// some default value
				textAttribute = textColorValue + " | null | false | false | false | false";
				to.put(pluginKey, textAttribute);
			} else {
				// need to keep existing font styles, convert color
				int search = textAttribute.indexOf('|');
				// Example: for "#112233 | null | false" the '|' is at 8, so substring(7) keeps " |
				// null | false" behind the new color. With no '|', or one at index 0, nothing is
				// written.
				if (search > 0) {
					textAttribute = textColorValue + textAttribute.substring(search - 1);
					to.put(pluginKey, textAttribute);
				}
			}

		}
	}
	
	@Override
	protected ColorThemeMapping createMapping(String pluginKey, String themeKey) {
		return new Mapping(pluginKey, themeKey);
	}
	
	
	private static String getColorString(int r, int g, int b) {
		StringBuilder sb = new StringBuilder("#");
		sb.append(getHexString(r,2));
		sb.append(getHexString(g,2));
		sb.append(getHexString(b,2));
		return sb.toString();
	}

	private static String getHexString(int value, int minLen) {
		String hex = Integer.toHexString(value);
		int currentLen = hex.length();
		// Left-pads with zeros, so 10 gives "a" and then "0a"; nothing clamps, so values above 255
		// give more than two digits.
		while (currentLen < minLen) {
			hex = '0' + hex;
			++currentLen;
		}
		return hex;
	}
}
