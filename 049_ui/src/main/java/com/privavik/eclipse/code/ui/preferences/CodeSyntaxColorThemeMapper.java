/*
 * Color-theme mapper that writes theme settings into Eclipse preferences in this plugin's formats.
 * GenericMapper obtains its mappings from the two factory methods, which return the inner classes
 * here. Mapping packs the color and four style flags into one value under the plugin key.
 * SemanticMapping keeps the superclass's writing and adds a separate color key.
 */
package com.privavik.eclipse.code.ui.preferences;

import com.privavik.taldalin.ColorThemeMapping;
import com.privavik.taldalin.ColorThemeSemanticHighlightingMapping;
import com.privavik.taldalin.ColorThemeSetting;
import com.privavik.taldalin.mapper.GenericMapper;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

@SuppressWarnings("restriction")
public class CodeSyntaxColorThemeMapper extends GenericMapper {

    @Override
    protected ColorThemeMapping createMapping(String pluginKey, String themeKey) {
        return new Mapping(pluginKey, themeKey);
    }

    @Override
    protected ColorThemeSemanticHighlightingMapping createSemanticHighlightingMapping(String pluginKey, String themeKey) {
        return new SemanticMapping(pluginKey, themeKey);
    }

    /**
     * Inner class, so each instance is tied to the enclosing mapper.
     */
    private class Mapping extends ColorThemeMapping {

        public Mapping(String pluginKey, String themeKey) {
            super(pluginKey, themeKey);
        }

        // Stored as "color | bold | italic | strikethrough | underline"
        @Override
        public void putPreferences(IEclipsePreferences preferences, ColorThemeSetting setting) {
            // Example: a setting with bold true and the other flags unset produces "<hex> | true |
            // false | false | false".
            String value = setting.getColor().asHex() + " | " //$NON-NLS-1$
                        + bool(setting.isBoldEnabled()) + " | " //$NON-NLS-1$
                        + bool(setting.isItalicEnabled()) + " | " //$NON-NLS-1$
                        + bool(setting.isStrikethroughEnabled()) + " | " //$NON-NLS-1$
                        + bool(setting.isUnderlineEnabled());
            preferences.put(pluginKey, value);
        }

        /**
         * Unset flags are written as false, so the stored value always has five parts.
         */
        private String bool(Boolean bool) {
            if (bool == null) {
                return Boolean.FALSE.toString();
            }
            return bool.toString();
        }

    }

    private class SemanticMapping extends ColorThemeSemanticHighlightingMapping {
        
        public SemanticMapping(String pluginKey, String themeKey) {
            super(pluginKey, themeKey);
        }

        @Override
        public void putPreferences(IEclipsePreferences preferences, ColorThemeSetting setting) {
            // The superclass writes first; the extra key is pluginKey, then the inherited
            // separator, then "color", and it holds the same hex string as the color.
            super.putPreferences(preferences, setting);
            String pref = pluginKey + separator + "color"; //$NON-NLS-1$
            preferences.put(pref, setting.getColor().asHex());
        }
    }

}
