/*
 * Reads the editor color theme chosen in instance preferences and, per theme entry, writes its
 * foreground color and font styles into a JSON theme setting. isActive reports whether a theme was
 * resolved at construction.
 */
package com.privavik.eclipse.code.ui.themes;

import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.ColorThemeSetting;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class DevStyleDelegate {
    
    private ColorTheme editorTheme;

    /**
     * The theme name comes from the taldalin preferences. No setting, or "Eclipse
     * Standard", leaves the delegate inactive.
     */
    public DevStyleDelegate() {
        IEclipsePreferences editorColorPrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
        String theme = editorColorPrefs.get("colorTheme", null);
        if (theme != null && !"Eclipse Standard".equals(theme)) {
            editorTheme = ColorThemeAPI.getInstance().getTheme(theme);
        }
    }

    public boolean isActive() {
        if (editorTheme != null) {
            return true;
        }
        return false;
    }

    /**
     * Call only when isActive is true. Returns false, leaving the JSON untouched, when the entry
     * is absent or has no hex color.
     */
    public boolean addColorToJson(JsonObject settingJson, String entry) {
        ColorThemeSetting setting = editorTheme.getEntries().get(entry);
        if (setting == null) {
            return false;
        }
        //now from the color setting, get the properties of interest
        String color = setting.getHexColorOrNull();
        if (color == null) {
            return false;
        }
        // A color given as "ff0000" is written as "#ff0000".
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        settingJson.addProperty("foreground", color);
        List<String> fontStyles = Lists.newArrayList();
        if (setting.isBoldEnabled() != null && setting.isBoldEnabled()) {
            fontStyles.add("bold");
        }
        if (setting.isItalicEnabled() != null && setting.isItalicEnabled()) {
            fontStyles.add("italic");
        }
        if (setting.isUnderlineEnabled() != null && setting.isUnderlineEnabled()) {
            fontStyles.add("underline");
        }
        // Styles are space-separated, so bold plus italic gives "bold italic"; with none set the
        // property is an empty string.
        settingJson.addProperty("fontStyle", Joiner.on(" ").join(fontStyles));
        return true;
    }
}
