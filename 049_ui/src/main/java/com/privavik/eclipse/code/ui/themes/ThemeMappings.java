/*
 * Turns the color preferences of the plugins listed in a bundled mappings file into a JSON array
 * of TextMate-style token rules, and keeps that array in step as those preferences change. A
 * single eagerly built instance loads the mapping metadata and registers itself as a listener on
 * each mapped plugin's instance-scope node. generateThemeMappings walks every mapped preference
 * and merges several sources: the stored value, the light or dark default, style companion keys
 * and an optional DevStyle color. It also records each key it read in preferencesToWatch.
 * preferenceChange ignores keys outside that record, and otherwise schedules a job that
 * regenerates the array and pushes it, with the editor foreground, to the engine. Static helpers
 * resolve the same preferences into SWT TextAttributes.
 */
package com.privavik.eclipse.code.ui.themes;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.JsonUtil;
import com.privavik.eclipse.code.core.engine.MessageLoopWaiter;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.common.PlatformUIUtil;
import com.privavik.eclipse.code.ui.preferences.ColorHelper;
import com.privavik.eclipse.code.ui.preferences.EditorUtility;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;

/**
 * Listens on the instance-scope preference node of every mapped plugin; events only lead to work
 * once generateThemeMappings has filled preferencesToWatch.
 */
public class ThemeMappings implements IEclipsePreferences.IPreferenceChangeListener {
    /**
     * Created during class initialization, so the constructor's file load runs then; an unchecked
     * exception from getThemeMappingsFile would fail initialization of this class.
     */
    private static ThemeMappings instance = new ThemeMappings();
    /**
     * Cached output of generateThemeMappings; null until getThemeColoringSettings or
     * updateMappings first runs.
     */
    private JsonArray mappings;
    private ThemeMapper mappingsMetadata;
    /**
     * Plugin id to the set of keys read during generation, including derived bold, italic,
     * underline, style and enabled keys; only generateThemeMappings fills it.
     */
    private Map<String,Set<String>> preferencesToWatch = new HashMap<>();
    /**
     * Editor foreground as hex, computed lazily and recomputed when
     * AbstractTextEditor.Color.Foreground changes on a watched node.
     */
    private String defaultForeground;
    /**
     * Foreground of the MARKDOWN_HEADINGS entry, captured only for WEBTOOLS_STANDARD mappings; it
     * is never cleared, so a value from an earlier generation survives later ones.
     */
    private String headingsForeground;
    /**
     * Non-null while a delayed update is queued, so further change jobs do not queue another; the
     * completion handler resets it.
     */
    private CompletableFuture<Void> themeUpdate = null;
    /**
     * Only the most recently created job is kept here; jobs created by earlier changes still run.
     */
    private Job refreshJob;

    private ThemeMappings() {
        // watch all specified plugins for changes
        for (Mapping mapping : getMappingsMetadata().getMappings()) {
            IEclipsePreferences instanceScope = 
                InstanceScope.INSTANCE.getNode(mapping.getPlugin());
            // Only instance-scope changes reach this listener; default-scope edits are not
            // observed.
            instanceScope.addPreferenceChangeListener(this);
        }
    }

    public static ThemeMappings getInstance() {
        return instance;
    }

    /**
     * Regenerates unconditionally, replacing the cached array.
     */
    public void updateMappings() {
        mappings = generateThemeMappings();
    }

    public String getThemeColoringSettings() {
        // Lazy first generation; later calls return the cached text until updateMappings or a
        // preference change regenerates it.
        if(mappings == null) {
            mappings = generateThemeMappings();
        }
        return mappings.toString();
    }

    public Map<String, String> getCustomColorSettings() {
        if(defaultForeground == null) {
            populateDefaultForeground();
        }
        // One-entry map; the value is either the user's editor foreground as hex or the
        // white/black fallback.
        return ImmutableMap.of("editor.foreground", defaultForeground);
    }

    private void populateDefaultForeground() {
        boolean isDark = PlatformUIUtil.isEclipseOrDevStyleDark();

        // The stored value is passed through ColorHelper.rgbToHex; when it is absent, the fallback
        // follows the dark flag read above.
        String foregroundValue = 
        		InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors")
                .get("AbstractTextEditor.Color.Foreground", null);
        if (foregroundValue != null) {
        	defaultForeground = ColorHelper.rgbToHex(foregroundValue.trim());
        } else {
        	defaultForeground = isDark ? "#FFFFFF" : "#000000";
        }
	}

	/**
	 * Lazy, unsynchronized load; generateThemeMappings repeats the same load under its own lock.
	 */
	public ThemeMapper getMappingsMetadata() {
        if(mappingsMetadata == null) {
            File themeMappingsFile = getThemeMappingsFile();
            mappingsMetadata = JsonUtil.readJsonFromFile(
                themeMappingsFile, ThemeMapper.class
            );
        }

        return mappingsMetadata;
    }

    /**
     * Lookup order: a raw instance-scope value is returned as stored, without hex conversion.
     * Otherwise the mapping metadata is scanned and the last preference matching both plugin and
     * key supplies its dark or light value. The result is null when nothing matches.
     */
    public String getColorFor(String plugin, String key) {
        String value = InstanceScope.INSTANCE.getNode(plugin).get(key, null);
        if (value != null) {
            return value;
        }

        if(this.mappingsMetadata == null) {
            // The loop below reads the field directly, so this call only serves to populate it.
            getMappingsMetadata();
        }

        boolean isDark = PlatformUIUtil.isEclipseOrDevStyleDark();

        for (Mapping mapping : this.mappingsMetadata.getMappings()) {
            if (mapping.getPlugin().equals(plugin)) {
                for (Preference pref : mapping.getPreferences()) {
                    if (pref.getKey().equals(key)) {
                        value = (isDark ? pref.getDark() : pref.getLight());
                    }
                }
            }
        }

        return value;
    }

    /**
     * Synchronized because it mutates mappingsMetadata, preferencesToWatch and headingsForeground.
     * Each mapped preference yields one rule object {name, scope, settings}. An exception inside a
     * single preference is logged and skips only that rule, while an exception at mapping level
     * skips the rest of that plugin.
     */
    private synchronized JsonArray generateThemeMappings() {
        DevStyleDelegate devStyleDelegate = loadDevStyleDelegate();
        boolean isDark = PlatformUIUtil.isEclipseOrDevStyleDark();

        // only go through this once
        if(mappingsMetadata == null) {
            File themeMappingsFile = getThemeMappingsFile();
            mappingsMetadata = JsonUtil.readJsonFromFile(
                themeMappingsFile, ThemeMapper.class
            );
        }

        JsonArray array = new JsonArray();
        for(Mapping mapping : mappingsMetadata.getMappings()) {
            try {
                String plugin = mapping.getPlugin();

                // An existing set is reused, so watched keys accumulate across regenerations; the
                // set is stored back only after the preference loop.
                Set<String> pluginPrefs = preferencesToWatch.get(plugin);
                if (pluginPrefs == null) {
                    pluginPrefs = new HashSet<>();
                }

                IEclipsePreferences instanceScope = 
                    InstanceScope.INSTANCE.getNode(plugin);
                IEclipsePreferences defaultScope =
                    DefaultScope.INSTANCE.getNode(plugin);

                // Stays null without a delegate; checkDevStyle tests the delegate first, so
                // contains is never reached on null.
                Set<String> prefsByCSS = null;
                if(devStyleDelegate != null) {
                    // check to see if the style sheet is using CSS for colors
                    String val = 
                        instanceScope.get("overriddenByCSS", "");
                    // Splits the comma-separated overriddenByCSS list; an unset value yields a set
                    // holding one empty string.
                    prefsByCSS = new HashSet<>(
                        Splitter.on(",").splitToList(val));
                }

                // loop through mapped color preferences
                for(Preference preference : mapping.getPreferences()) {
                    try {
                        String key = preference.getKey();
                        // Watching the style companion keys as well means a bold or style toggle
                        // also triggers a refresh, not only a color change.
                        pluginPrefs.add(key);
                        // For example, "foo.color" gives "foo.bold", "FOO_COLOR" gives "FOO_BOLD",
                        // and "foo" gives "foo_bold".
                        String boldKey = guessStyleKey(key, "bold");
                        String italicKey = guessStyleKey(key, "italic");
                        String underlineKey = guessStyleKey(key, "underline");
                        String styleKey = guessStyleKey(key, "style");
                        
                        // RGB keeps separate boolean keys per style, RGBS keeps one integer bit
                        // mask, and other formats register no style keys.
                        switch (mapping.getConfiguration().getDefaultFormat()) {
                            case RGB:
                                pluginPrefs.add(boldKey);
                                pluginPrefs.add(italicKey);
                                pluginPrefs.add(underlineKey);
                                break;

                            case RGBS:
                                pluginPrefs.add(styleKey);
                                break;
                                
                            default:
                                break;
                        }

                        String defaultValue = (isDark ? 
                            preference.getDark() : preference.getLight()
                        );
                        
                        // Raw instance-scope value; null means the user never stored one.
                        String value = getPreference(instanceScope, key);
                        // A DevStyle color is tried only when the delegate is active, the
                        // preference names a DevStyle key, and the user value is unset or listed
                        // as overridden by CSS.
                        boolean checkDevStyle = 
                            devStyleDelegate != null && 
                            (value == null || prefsByCSS.contains(key)) && 
                            preference.getDevStyleKey() != null;

                        // Becomes false when an enablement check is off; style lookups then skip
                        // the default scope, so only explicit instance-scope style values apply.
                        boolean useDefaultScope = true;
                        
                        // if an enablement check, store in "key".enabled and then
                        // set value to default if false
                        if("check".equals(preference.getEnablement())) {
                            // Any enabled value other than "true", including unset, counts as off
                            // and forces the default color.
                            String enabledKey = guessStyleKey(key, "enabled");
                            pluginPrefs.add(enabledKey);
                            String enabledValue = 
                                getPreference(instanceScope, enabledKey);
                            if(!"true".equals(enabledValue)) {
                                value = defaultValue;
                                useDefaultScope = false;
                            }
                        }

                        // value not set, use the default
                        if(value == null) {
                            value = defaultValue;
                        } else {
                            // Copies the default's suffix from the first '|' onward when the user
                            // value has none. For example, default "x|y" with stored value "z"
                            // becomes "z|y". A '|' at index 0 is not copied because loc must be
                            // positive.
                            int loc = defaultValue.indexOf('|');
                            if(loc > 0 && value.indexOf('|') == -1) {
                                value += defaultValue.substring(loc);
                            }
                        }
                            
                        Configuration.Format format = 
                            mapping.getConfiguration().getDefaultFormat();
                        // May be null; this is only checked on the non-DevStyle branch below.
                        Setting setting = Setting.fromString(format, value);
                        
                        JsonObject obj = new JsonObject();
                        obj.addProperty("name", preference.getLabel());

                        JsonArray scopes = new JsonArray();
                        for(String nextScope : preference.getScope()) {
                            scopes.add(nextScope);
                        }
                        obj.add("scope", scopes);
                        
                        JsonObject settingJson = new JsonObject();
                        // If the delegate fills settingJson and returns true, the Setting path is
                        // skipped; a false return falls through to the preference-based path.
                        if(checkDevStyle &&
                            devStyleDelegate.addColorToJson(
                                settingJson, preference.getDevStyleKey())) {
                            // set as we can
                        } else {
                            if(setting == null) {
                                CodeUI.getDefault().log(
                                    new IllegalArgumentException(
                                        "Could not get Setting object from value \"" + 
                                        value + "\""));
                                // Skips adding this rule, but the key has already been added to
                                // the watch set.
                                continue;
                            }

                            // Compares against the literal text "null", not a null reference.
                            if(!"null".equals(setting.getForeground())) {
                                switch(format) {
                                    case WEBTOOLS_STANDARD:
                                        // WEBTOOLS_STANDARD colors are written as stored; the RGB
                                        // and RGBS branches convert to hex.
                                        settingJson.addProperty(
                                            "foreground", setting.getForeground());
                                        if (key.equals("MARKDOWN_HEADINGS")) {
                                            headingsForeground = setting.getForeground();
                                        }
                                        break;

                                    case RGB:
                                        // A null result means there is no explicit value and no
                                        // true default, so the flag parsed into Setting is kept.
                                        Boolean bold = getBooleanHelper(
                                            instanceScope, 
                                            useDefaultScope ? defaultScope : null, 
                                            boldKey);
                                        if(bold != null) {
                                            setting.setBold(bold);
                                        }
                                        Boolean italic = getBooleanHelper(
                                            instanceScope, 
                                            useDefaultScope ? defaultScope : null, 
                                            italicKey);
                                        if(italic != null) {
                                            setting.setItalic(italic);
                                        }
                                        Boolean underline = getBooleanHelper(
                                            instanceScope, 
                                            useDefaultScope ? defaultScope : null, 
                                            underlineKey);
                                        if(underline != null) {
                                            setting.setUnderline(underline);
                                        }
                                        settingJson.addProperty(
                                            "foreground", 
                                            ColorHelper.rgbToHex(setting.getForeground()));
                                        break;

                                    case RGBS:
                                        Integer style = getIntegerHelper(
                                            instanceScope,
                                            useDefaultScope ? defaultScope : null,
                                            styleKey);
                                        if(style != null) {
                                            // Bit 1 is bold and bit 2 is italic, so 3 means bold
                                            // italic and 0 means neither; underline is cleared
                                            // whenever a style value exists.
                                            setting.setBold((style.intValue() & 1) == 1);
                                            setting.setItalic((style.intValue() & 2) == 2);
                                            setting.setUnderline(false);
                                        }

                                        settingJson.addProperty(
                                            "foreground", 
                                            ColorHelper.rgbToHex(setting.getForeground())
                                        );
                                        break;

                                    default:
                                        break;
                                }

                                // Produces, for example, "bold italic"; when no flag is set, an
                                // empty string is still written.
                                List<String> fontStyles = Lists.newArrayList();
                                if(setting.isBold()) {
                                    fontStyles.add("bold");
                                }
                                if(setting.isItalic()) {
                                    fontStyles.add("italic");
                                }
                                if(setting.isUnderline()) {
                                    fontStyles.add("underline");
                                }
                                settingJson.addProperty(
                                    "fontStyle", Joiner.on(" ").join(fontStyles));
                            }
                            if(!"null".equals(setting.getBackground())) {
                                // Background is written as stored, without hex conversion.
                                settingJson.addProperty(
                                    "background", setting.getBackground());
                            }
                        }
                        
                        obj.add("settings", settingJson);
                        array.add(obj);
                    } catch(Exception e) {
                        CodeUI.getDefault().log(
                            "Unable to handle color preferences for " + 
                            mapping.getPlugin() + 
                            " on setting " + preference.getKey(), 
                            e
                        );
                    }
                }
                
                // specific preferences we should check for updates
                preferencesToWatch.put(plugin, pluginPrefs);
            } catch(Exception e) {
                CodeUI.getDefault().log(
                    "Unable to handle color preferences for " + mapping.getPlugin(), 
                    e
                );
            }
        }

        // Extra rules are appended after all mapped rules, so they come last in the array.
        injectAdditionalSettings(array);

        CodeUI.debug(array.toString());
        return array;
    }

    /**
     * Three outcomes: an explicit instance value gives its boolean, an unset value with a true
     * default gives true, and otherwise the result is null. A default of false is therefore
     * treated the same as no default.
     */
    private static Boolean getBooleanHelper(
        IEclipsePreferences instanceScope,  
        IEclipsePreferences defaultScope, 
        String key
    ) {
        if(instanceScope.get(key, null) == null) {
            if(defaultScope != null &&
                defaultScope.getBoolean(key, false)) {
                return true;
            }
            return null;
        }

        return instanceScope.getBoolean(key, false);
    }
    
    /**
     * Prefers the instance value and falls back to the default scope only when the default has an
     * entry; an unparseable stored value reads as -1 through getInt, and null means neither scope
     * holds the key.
     */
    public static Integer getIntegerHelper(
        IEclipsePreferences instanceScope,
        IEclipsePreferences defaultScope,
        String key
    ) {
        if(instanceScope.get(key,  null) == null) {
            if(defaultScope != null && 
                defaultScope.get(key, null) != null) {
                return defaultScope.getInt(key, -1);
            }
            return null;
        }

        return instanceScope.getInt(key, -1);
    }

    /**
     * Returns null when DevStyle is not in use, when the delegate reports itself inactive, or when
     * constructing it throws; a thrown exception is logged.
     */
    private DevStyleDelegate loadDevStyleDelegate() {
        if (PlatformUIUtil.isDevStyleInUse()) {
            try {
                DevStyleDelegate delegate = new DevStyleDelegate();
                return (!delegate.isActive()) ? null : delegate;
            } catch(Exception e) {
                CodeUI.getDefault().log(
                    "Problems calculating theme for CodeMix editors", e);
            }
        }

        return null;
    }

    /**
     * Adds Bold and Italic rules colored with the editor foreground, plus a bold Headings1 rule
     * when a headings foreground has been captured.
     */
    private void injectAdditionalSettings(JsonArray array) {
        // Ensures the foreground exists, because generation can run before getCustomColorSettings
        // is ever called.
        if(defaultForeground == null) {
            populateDefaultForeground();
        }

        JsonObject obj = new JsonObject();
        obj.addProperty("name", "Bold");

        JsonArray scopes = new JsonArray();
        scopes.add("markup.bold");
        scopes.add("punctuation.definition.bold");
        obj.add("scope", scopes);

        JsonObject settingJson = new JsonObject();
        settingJson.addProperty("foreground", defaultForeground);
        settingJson.addProperty("fontStyle", "bold");

        obj.add("settings", settingJson);
        array.add(obj);

        obj = new JsonObject();
        obj.addProperty("name", "Italic");

        scopes = new JsonArray();
        scopes.add("markup.italic");
        scopes.add("punctuation.definition.italic");
        obj.add("scope", scopes);

        settingJson = new JsonObject();
        settingJson.addProperty("foreground", defaultForeground);
        settingJson.addProperty("fontStyle", "italic");

        obj.add("settings", settingJson);
        array.add(obj);

        if (headingsForeground != null) {
            obj = new JsonObject();
            obj.addProperty("name", "Headings1");

            scopes = new JsonArray();
            // One string holding both scope names separated by a space, added as a single array
            // entry.
            scopes.add("heading.1.markdown entity.name.section.markdown");
            obj.add("scope", scopes);

            settingJson = new JsonObject();
            settingJson.addProperty("foreground", headingsForeground);
            settingJson.addProperty("fontStyle", "bold");

            obj.add("settings", settingJson);
            array.add(obj);

        }
    }

    /**
     * Derives a companion key from a color key. A ".color" suffix is replaced by "." plus the
     * style, and a "_COLOR" suffix by "_" plus the style in upper case. Otherwise "_" plus the
     * style as given is appended.
     */
    public static String guessStyleKey(String key, String style) {
        if(key.endsWith(".color")) {
            return key.substring(0, key.lastIndexOf(".color")) + "." + style;
        }
        if(key.endsWith("_COLOR")) {
            return key.substring(0, key.lastIndexOf("_COLOR")) + "_" + style.toUpperCase();
        }
        return key + "_" + style;
    }
    
    private File getThemeMappingsFile() {
        try {
            // Any failure to locate the bundled resource is rethrown unchecked.
            return CodeUI.getResource("mappings/theme-mappings.json");
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String getPreference(
        IEclipsePreferences instanceScope, String key
    ) {
        return instanceScope.get(key, null);
    }

    /**
     * The event node's name is matched against the plugin ids used as keys in preferencesToWatch;
     * unknown nodes or unwatched keys return at once.
     */
    @Override
    public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent e) {
        // look to ignore any preferences we don't watch
        Set<String> prefsToCheck = 
            preferencesToWatch.get(e.getNode().name());
        if(prefsToCheck == null || !prefsToCheck.contains(e.getKey())) {
            return;
        }

        // The cached foreground is refreshed immediately, before the delayed regeneration picks it
        // up.
        if("AbstractTextEditor.Color.Foreground".equals(e.getKey())) {
            populateDefaultForeground(); 
        }

        // Starts one second after the change and reschedules itself every half second until the
        // workbench is running and no longer starting.
        refreshJob = new Job("Reload Theme") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                // reset the theme when things change
                if(PlatformUI.isWorkbenchRunning() && 
                    !PlatformUI.getWorkbench().isStarting()) {
                    // Changes arriving while an update is pending need no new one, because
                    // updateMappings reads current preferences when it finally runs.
                    if(themeUpdate == null) {
                        themeUpdate = 
                            MessageLoopWaiter.runInMessageLoopDelayed(
                                () -> {
                                    // Runs after a 200 ms delay via MessageLoopWaiter,
                                    // regenerating before pushing so the engine receives the
                                    // newest array.
                                    updateMappings();
                                    EngineService.getEngine()
                                        .setAdditionalThemeColoring(
                                            mappings.toString(), 
                                            ThemeMappings.getInstance()
                                                .getCustomColorSettings()
                                        );
                                }, 200
                            ).whenComplete((res, err) -> themeUpdate = null);
                    }

                    return Status.OK_STATUS;
                }

                // try again in half a second
                schedule(500);
                return Status.OK_STATUS;
            }
        };

        refreshJob.schedule(1000);
    }

    /**
     * Combines the SWT bold and italic bits with TextAttribute's strikethrough and underline bits
     * into one style mask. Returns null when no Setting can be built.
     */
    public static TextAttribute getStyles(
        Mapping mapping, Preference preference
    ) {
        Setting setting = getStylePreference(preference, mapping);
        
        if(setting == null) { return null; }
        
        int fontModifier = 0;
        if(setting.isBold()) {
            fontModifier |= SWT.BOLD;
        }
        if(setting.isItalic()) {
            fontModifier |= SWT.ITALIC;
        }
        if(setting.isStrikeThrough()) {
            fontModifier |= TextAttribute.STRIKETHROUGH;
        }
        if(setting.isUnderline()) {
            fontModifier |= TextAttribute.UNDERLINE;
        }

        // A null color string leaves that slot null in the TextAttribute.
        RGB foreground = (setting.getForeground() == null ? null : 
                ColorHelper.toRGB(setting.getForeground()));
        RGB background = (setting.getBackground() == null ? null : 
            ColorHelper.toRGB(setting.getBackground()));
        TextAttribute ta = new TextAttribute(
            foreground != null ? EditorUtility.getColor(foreground) : null, 
            background != null ? EditorUtility.getColor(background) : null,
            fontModifier);
        return ta;
    }

    /**
     * Resolves a preference the same way generation does, but without the DevStyle override or the
     * '|' suffix merge. When the enablement check is off, style keys are not read at all.
     */
    public static Setting getStylePreference(
        Preference preference, Mapping mapping
    ) {
        String plugin = mapping.getPlugin();
        IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode(plugin);
        IEclipsePreferences defaultPrefs =
            DefaultScope.INSTANCE.getNode(plugin);
        boolean isDark = PlatformUIUtil.isEclipseOrDevStyleDark();
      
        boolean readStyle = true;
        // An unset user value falls back to the dark or light default, depending on the current
        // theme.
        String value = getPreference(prefs, preference.getKey());
        if (value == null) {
            value = isDark ? 
                preference.getDark() : preference.getLight();
        }

        // if checkbox is false, use light/dark value
        if("check".equals(preference.getEnablement())) {
            String enabledKey = 
                guessStyleKey(preference.getKey(), "enabled");
            String enabledValue = getPreference(prefs, enabledKey);
            if(!"true".equals(enabledValue)) {
                value = 
                    isDark ? preference.getDark() : preference.getLight();
                readStyle = false;
            }
        }
        
        Configuration.Format format = mapping.getConfiguration().getDefaultFormat();
        Setting setting = Setting.fromString(format, value);
        
        // Unlike generation, style lookups here always pass the default scope whenever they run.
        if(readStyle && setting != null) {
            if(Configuration.Format.RGB == format) {
                String key = preference.getKey();
                String boldKey = guessStyleKey(key, "bold");
                String italicKey = guessStyleKey(key, "italic");
                String underlineKey = guessStyleKey(key, "underline");

                Boolean bold = getBooleanHelper(prefs, defaultPrefs, boldKey);
                if(bold != null) {
                    setting.setBold(bold);
                }
                Boolean italic = getBooleanHelper(prefs, defaultPrefs, italicKey);
                if(italic != null) {
                    setting.setItalic(italic);
                }
                Boolean underline = getBooleanHelper(prefs, defaultPrefs, underlineKey);
                if(underline != null) {
                    setting.setUnderline(underline);
                }
            }
            if(Configuration.Format.RGBS == format) {
                String key = preference.getKey();
                String styleKey = guessStyleKey(key, "style");
                Integer style = getIntegerHelper(prefs, defaultPrefs, styleKey);
                if(style != null) {
                    setting.setBold((style.intValue() & 1) == 1);
                    setting.setItalic((style.intValue() & 2) == 2);
                    setting.setUnderline(false);
                }
            }
        }
            
        // A failed parse is logged and null is returned; getStyles then returns null as well.
        if(setting == null) {
            CodeUI.getDefault().log(
                new IllegalArgumentException(
                    "Could not get Setting object from value \"" + 
                    value + "\""));
        }
        return setting;
    }
}
