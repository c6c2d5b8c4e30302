/*
 * Reads and writes theming, editor color theme and text editor preferences in either the Eclipse
 * instance (workspace) scope or the configuration (installation) scope, with one lazily created
 * service per scope. Many methods check the scope flag first and throw IllegalStateException when
 * called on the wrong one. The two scopes are kept in step through a lastConfiguration timestamp.
 * copyPreferencesFromConfigurationIfNeeded pulls installation values into the workspace when they
 * are newer, and copyPreferencesToConfigurationScope pushes workspace values out.
 * saveConfiguration is the main write path: it compares each incoming setting with the stored one,
 * writes only what differs (or everything when forced), stamps the time and flushes.
 */
package com.privavik.eclipse.theming.core.services;

import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;
import com.privavik.eclipse.webicons.IconColorSet;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.graphics.RGB;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Each instance is bound to one scope at construction, and all of its preference nodes and its
 * workbench color service come from that scope.
 */
@SuppressWarnings("restriction")
public class ThemingConfigurationService {

    /**
     * Written to the startup node by enableWelcomeFlow together with useNewStartupDialog, always
     * with the same value.
     */
    public static final String NEW_STARTUP_DIALOG_FIRSTTIME = "isNewStartupDialogShownFirstTime";

    /**
     * Cached service for the instance scope, created on the first getInstance call.
     */
    private static ThemingConfigurationService instance;
    /**
     * Cached service for the configuration scope, created on the first
     * getConfigurationScopeInstance call.
     */
    private static ThemingConfigurationService configInstance;

    // Package-visible preference nodes
    IEclipsePreferences themingPrefs;
    /**
     * Holds the editor color theme name and the flag saying whether that theme was picked
     * explicitly.
     */
    IEclipsePreferences editorColorPrefs;
    /**
     * Fixed at construction; it selects the preference nodes and decides which scope guard each
     * method enforces.
     */
    private boolean useConfigurationScope;
    private WorkbenchColorService wbColorService;
    /**
     * Holds the text editor background as an "r,g,b" string under PREF_TEXT_EDITOR_BG.
     */
    private IEclipsePreferences editorPrefs;

    /**
     * Milliseconds timestamp of the last change in a scope; the copy logic lets the scope with the
     * larger value win.
     */
    private static final String PREF_LAST_CONFIGURATION = "lastConfiguration";
    /**
     * Install path stored next to the timestamp, so the copy step can tell whether configuration
     * values belong to the current installation.
     */
    private static final String PREF_CONFIGURATION_INSTALL_LOCATION = "configurationInstallLocation";

    private static final String PREF_COLOR_THEME = "colorTheme";
    /**
     * When true in configuration scope, the copy step overwrites the workspace editor theme even
     * if the workspace already has one.
     */
    private static final String PREF_COLOR_THEME_EXPLICIT = "colorThemeExplicit";

    private static final String PREF_ICON_COLOR_MODE = "iconcolormode";
    private static final String PREF_ICON_REPLACEMENT = "iconreplacement";
    private static final String PREF_OVERRIDE_PE_FONT_SIZE = "overridePEFontSize";
    private static final String PREF_PE_FONT_SIZE = "PEFontSize";

    private static final String PREF_APPLY_BACKGROUND = "applyBackground";

    private static final String PREF_TEXT_EDITOR_BG = "AbstractTextEditor.Color.Background";

    private static final String PREF_SHOW_WELCOME = "showWelcomeDialog";

    private static final String PREF_DISABLE_DS_THEMING = "disableDevStyleTheming";

    private static final String PREF_DISABLE_NOTICES = "disableNotices";

    private static final String PREF_NOTIFY_ECT = "notifiedAboutECTRemoval";

    /**
     * Reset at the start of every saveConfiguration call and set only when that call replaced the
     * workbench color theme.
     */
    private boolean isWbColorChangeApplied;

    /**
     * Filled on the first useReplacementIconsThisLaunch call, so later changes to the preference
     * do not change that method's answer for this service object.
     */
    private Boolean useIconsThisLaunch;

    /**
     * Notified only by setPEFontSize.
     */
    private List<IExplorerFontListener> explorerFontListeners = new ArrayList<IExplorerFontListener>();

    /**
     * Private, so instances come only from the two factory methods below, one per scope.
     */
    private ThemingConfigurationService(boolean useConfigurationScope) {
        this.useConfigurationScope = useConfigurationScope;
        // Pick the preference nodes of the requested scope
        if (useConfigurationScope) {
            themingPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
            editorColorPrefs = ConfigurationScope.INSTANCE.getNode("com.github.taldalin");
            editorPrefs = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.editors");
            wbColorService = WorkbenchColorService.getConfigurationScopeInstance();
        } else {
            themingPrefs = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
            editorColorPrefs = InstanceScope.INSTANCE.getNode("com.github.taldalin");
            editorPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
            wbColorService = WorkbenchColorService.getInstance();
        }
    }

    public static ThemingConfigurationService getInstance() {
        if (instance == null)
            instance = new ThemingConfigurationService(false);
        return instance;
    }

    public static ThemingConfigurationService getConfigurationScopeInstance() {
        if (configInstance == null)
            configInstance = new ThemingConfigurationService(true);
        return configInstance;
    }

    /**
     * Only valid on the instance-scope service. The configuration values are copied in only when
     * their timestamp is larger than the workspace one and the recorded install location is
     * missing, no longer on disk, or equal to the current install path. Example: workspace 1000,
     * configuration 2000, no recorded location gives a copy; workspace 2000, configuration 1000
     * goes to markChanged.
     */
    @SuppressWarnings("deprecation")
	public void copyPreferencesFromConfigurationIfNeeded(boolean forceDevStyle) {
        if (useConfigurationScope)
            throw new IllegalStateException("Cannot access to InstanceScope from ConfigurationScope context");

        // Access to Configuration scope
        IEclipsePreferences themingConfPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        IEclipsePreferences colorConfPrefs = ConfigurationScope.INSTANCE.getNode("com.github.taldalin");
        IEclipsePreferences editorConfPrefs = ConfigurationScope.INSTANCE.getNode("org.eclipse.ui.editors");

        // A scope that was never saved reads as 0; when both read 0 the comparison is false and
        // the else branch runs.
        long instanceScopeLastConfig = themingPrefs.getLong(PREF_LAST_CONFIGURATION, 0L);
        long configurationScopeLastConfig = themingConfPrefs.getLong(PREF_LAST_CONFIGURATION, 0L);

        String installLocation = Platform.getInstallLocation().getURL().getPath();
        String lastConfigurationInstallLocation = themingPrefs.get(PREF_CONFIGURATION_INSTALL_LOCATION, null);
        // A missing or nonexistent install location counts as the first run in this installation
        if (configurationScopeLastConfig > instanceScopeLastConfig
                && (!isValidLocation(lastConfigurationInstallLocation)
                        || installLocation.equals(lastConfigurationInstallLocation))) {
            // Preferences from installation are newer than runtime ones
            WorkbenchColorService.getInstance().copyFromConfigurationScope();

            // Only the icon color mode and the apply-background flag are copied here, defaulting
            // to "primary" and false when configuration lacks them.
            themingPrefs.put(PREF_ICON_COLOR_MODE, themingConfPrefs.get(PREF_ICON_COLOR_MODE, "primary"));
            themingPrefs.putBoolean(PREF_APPLY_BACKGROUND, themingConfPrefs.getBoolean(PREF_APPLY_BACKGROUND, false));
            // Don't flush yet

            themingPrefs.putLong(PREF_LAST_CONFIGURATION, configurationScopeLastConfig);
            // Storing the configuration timestamp makes both scopes equal, so the next call no
            // longer sees configuration as newer and takes the markChanged branch.
            themingPrefs.put(PREF_CONFIGURATION_INSTALL_LOCATION, installLocation);
            try {
                themingPrefs.flush();
            } catch (BackingStoreException e) {
                ThemingCorePlugin.getDefault().log(e);
            }
            // Color theme
            String colorTheme = colorConfPrefs.get(PREF_COLOR_THEME, null);
            // With no theme in configuration scope, the default editor theme of the current
            // workbench theme is used.
            if (colorTheme == null) {
                colorTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme();
            }
            // Null here means the workspace has no editor theme yet, which both allows the copy
            // below and disables the dark/light mismatch check.
            String instanceValue = editorColorPrefs.get(PREF_COLOR_THEME, null);
            boolean wasExplicitlySet = colorConfPrefs.getBoolean(PREF_COLOR_THEME_EXPLICIT, false);
            // A mismatch counts only when the workspace already has a theme. ECLIPSE_COLORS and a
            // theme the API does not know are exempt from the dark/light comparison.
            boolean colorMismatch = !ColorThemeAPI.ECLIPSE_COLORS.equals(colorTheme) &&
                    instanceValue != null && ColorThemeAPI.getInstance().getTheme(colorTheme) != null &&
                    ColorThemeAPI.getInstance().getTheme(colorTheme).isDark() != WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().isDark();
            if (colorMismatch) {
            	// Avoid showing the white theme if the Dark theme is selected or viceversa
            	colorTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme();
            }

            // The workspace theme is overwritten only if configuration marked its theme explicit,
            // if a dark/light mismatch was found, or if the workspace had none. Otherwise the
            // workspace's existing choice is kept.
            if (wasExplicitlySet ||
                    colorMismatch ||
                    instanceValue == null) {
                editorColorPrefs.put(PREF_COLOR_THEME, colorTheme);
                try {
                    editorColorPrefs.flush();
                } catch (BackingStoreException e) {
                    ThemingCorePlugin.getDefault().log(e);
                }
            }

            // Text editor background
            String bgColor = editorConfPrefs.get(PREF_TEXT_EDITOR_BG, null);
            // The background is copied only when configuration scope has one; a missing value
            // leaves the workspace background alone.
            if (bgColor != null) {
                editorPrefs.put(PREF_TEXT_EDITOR_BG, bgColor);
                try {
                    editorPrefs.flush();
                } catch (BackingStoreException e) {
                    ThemingCorePlugin.getDefault().log(e);
                }
            }

            // When forced, the workbench CSS theme id in instance scope is set to the dark theme
            // id that isDevStyleThemeInUse checks for.
            if (forceDevStyle) {
                IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
                prefs.put("themeid", "com.privavik.eclipse.themes.dark");
                try {
                    prefs.flush();
                } catch (Exception x) {
                }
            }
        } else {
            // Stamping the workspace with the current time makes it newer than configuration, so
            // later calls keep skipping the copy until configuration is saved again.
            markChanged();
        }

    }

    /**
     * Returns false for a null path or a path that does not exist on disk; the copy step treats
     * both the same as a matching install location.
     */
    private boolean isValidLocation(String lastConfigurationInstallLocation) {
        if (lastConfigurationInstallLocation == null) {
            return false;
        }
        File f = new File(lastConfigurationInstallLocation);
        return f.exists();
    }

    /**
     * True only when the instance-scope workbench CSS theme id equals the dark theme id; a missing
     * id gives false.
     */
    public boolean isDevStyleThemeInUse() {
        if (useConfigurationScope)
            throw new IllegalStateException("Cannot access to isDevStyleThemeInUse from ConfigurationScope context");

        return "com.privavik.eclipse.themes.dark".equals(InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme").get("themeid", null));
    }

    /**
     * Reads the configuration node directly, which for this scope-bound service is the same node
     * as themingPrefs.
     */
    public long getLastConfigurationTime() {
        if (!useConfigurationScope)
            throw new IllegalStateException("Cannot access to ConfigurationScope from InstanceScope context");

        IEclipsePreferences themingConfPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        return themingConfPrefs.getLong(PREF_LAST_CONFIGURATION, 0L);
    }

    public boolean isThemingDisabled() {
        if (!useConfigurationScope)
            throw new IllegalStateException("Cannot access to ConfigurationScope from InstanceScope context");

        // Defaults to false, so theming counts as enabled until the flag is stored.
        return themingPrefs.getBoolean(PREF_DISABLE_DS_THEMING, false);
    }

    public boolean isNoticesDisabled() {
        if (!useConfigurationScope)
            throw new IllegalStateException("Cannot access to ConfigurationScope from InstanceScope context");

        return themingPrefs.getBoolean(PREF_DISABLE_NOTICES, false);
    }

    public void setNoticesDisabled(
            boolean disableNotices) {
        if (!useConfigurationScope)
            throw new IllegalStateException("Cannot access to ConfigurationScope from InstanceScope context");
        themingPrefs.putBoolean(PREF_DISABLE_NOTICES, disableNotices);
        try {
            themingPrefs.flush();
        } catch (BackingStoreException e) {
        }

    }

    /**
     * Also stamps the time and current install path, so instance-scope services see configuration
     * as newer on their next copy check.
     */
    public void setThemingDisabled(boolean value) {
        if (!useConfigurationScope)
            throw new IllegalStateException("Cannot access to ConfigurationScope from InstanceScope context");

        themingPrefs.putBoolean(PREF_DISABLE_DS_THEMING, value);
        themingPrefs.putLong(PREF_LAST_CONFIGURATION, System.currentTimeMillis());
        themingPrefs.put(PREF_CONFIGURATION_INSTALL_LOCATION, Platform.getInstallLocation().getURL().getPath());
        try {
            themingPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Only valid on the instance-scope service. It pushes the icon color mode and the current
     * editor theme to configuration scope and stamps the configuration time with now. It does not
     * write the install location, the background flag or the explicit flag.
     */
    public void copyPreferencesToConfigurationScope() {
        if (useConfigurationScope)
            throw new IllegalStateException("Cannot access to InstanceScope from ConfigurationScope context");

        // Access to Configuration scope
        IEclipsePreferences themingConfPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");
        IEclipsePreferences colorConfPrefs = ConfigurationScope.INSTANCE.getNode("com.github.taldalin");

        themingConfPrefs.put(PREF_ICON_COLOR_MODE, themingPrefs.get(PREF_ICON_COLOR_MODE, "primary"));
        themingConfPrefs.putLong(PREF_LAST_CONFIGURATION, System.currentTimeMillis());

        try {
            themingConfPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }

        // When the workspace has no editor theme, a fixed fallback theme name is written to
        // configuration instead.
        colorConfPrefs.put(PREF_COLOR_THEME, editorColorPrefs.get(PREF_COLOR_THEME, "Darkest Dark"));
        try {
            colorConfPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Same as the full overload with the package explorer font override off and a size of 0; with
     * the override off and forceSave false, that size is never stored.
     */
    public boolean saveConfiguration(IWorkbenchColor wbColor, String iconsColorMode, String editorColorTheme, boolean forceEditorThemeBackground, boolean enableBreadcrumb, boolean forceSave,
            boolean explicitEditorColor, boolean useReplacementIcons) {
        return saveConfiguration(wbColor, iconsColorMode, editorColorTheme, forceEditorThemeBackground, enableBreadcrumb, forceSave, explicitEditorColor, useReplacementIcons, false, 0);
    }

    /**
     * Each setting is written only when forceSave is set or it differs from the stored value. Any
     * change stamps the time, and the method returns true only when the workbench color theme
     * itself was replaced, meaning the UI needs refreshing.
     */
    public boolean saveConfiguration(IWorkbenchColor wbColor, String iconsColorMode, String editorColorTheme, boolean forceEditorThemeBackground, boolean enableBreadcrumb, boolean forceSave,
            boolean explicitEditorColor, boolean useReplacementIcons, boolean overridePEFontSize, int peFontSize) {

        // Validate things
        if (editorColorTheme == null) {
            // A null editor theme falls back to the workbench theme's default, so an editor theme
            // is always compared and saved below.
            editorColorTheme = wbColor.getDefaultEditorTheme();
        }

        boolean changed = false;
        boolean flushThemingPrefs = false;
        boolean needsUIRefresh = false;
        isWbColorChangeApplied = false;

        // Relies on IWorkbenchColor.equals to detect a change; setCurrentWorkbenchTheme receives
        // forceSave so it can rewrite unchanged colors too.
        if (forceSave || !wbColorService.getCurrentWorkbenchTheme().equals(wbColor)) {
            // Update colors in HEAP
            wbColorService.setCurrentWorkbenchTheme(wbColor, forceSave);
            // Do changes to preference store
            changed = true;
            needsUIRefresh = true;
            isWbColorChangeApplied = true;
        }

        // A null mode leaves the stored mode unchanged, even when forceSave is set.
        if (iconsColorMode != null && (forceSave || !iconsColorMode.equals(getIconColorMode()))) {
            // Marks themingPrefs for a flush; the editor theme branch below flushes its own node
            // instead.
            themingPrefs.put(PREF_ICON_COLOR_MODE, iconsColorMode);
            changed = true;
            flushThemingPrefs = true;
        }

        if (forceSave || useReplacementIcons() != useReplacementIcons) {
            themingPrefs.putBoolean(PREF_ICON_REPLACEMENT, useReplacementIcons);
            changed = true;
            flushThemingPrefs = true;
        }

        // we specifically check for the flag here because when it is off then we don't need to check the size as it won't matter but if it is on then it does
        if (forceSave || overridePEFontSize() != overridePEFontSize) {
            themingPrefs.putBoolean(PREF_OVERRIDE_PE_FONT_SIZE, overridePEFontSize);
            changed = true;
            flushThemingPrefs = true;
        }

        // The size is compared only while the override is on. Example: override off, stored 11,
        // requested 14 writes nothing unless forceSave is set.
        if (forceSave || (overridePEFontSize && getPEFontSize() != peFontSize)) {
            themingPrefs.putInt(PREF_PE_FONT_SIZE, peFontSize);
            changed = true;
            flushThemingPrefs = true;
        }

        if (forceSave || forceEditorThemeBackground != themingPrefs.getBoolean(PREF_APPLY_BACKGROUND, false)) {
            themingPrefs.putBoolean(PREF_APPLY_BACKGROUND, forceEditorThemeBackground);
            changed = true;
            flushThemingPrefs = true;
        }

        if (forceSave || (editorColorTheme != null && !editorColorTheme.equals(getEditorColorTheme()))) {
            // Set new theme
            changed = true;
            // setEditorTheme flushes the editor color node right away, independent of the
            // themingPrefs flush at the end.
            setEditorTheme(editorColorTheme, explicitEditorColor);
        }

        // Check if we need to change the background in available nodes
        RGB rgbToApply = ConvertCSS.getConvertedRGB(wbColor.isDark() ? "32,36,37" : "16,18,19", wbColor);
        // Builds the "r,g,b" string used as the default background, derived from a base chosen by
        // wbColor.isDark() and converted by ConvertCSS for that workbench color.
        String bgToApply = "" + rgbToApply.red + "," + rgbToApply.green + "," + rgbToApply.blue;

        // When the editor theme's own background is forced and the theme is not ECLIPSE_COLORS,
        // the theme's background replaces the derived one. The configuration-scope service queries
        // the API instance without mappers.
        if (forceEditorThemeBackground && !ColorThemeAPI.ECLIPSE_COLORS.equals(editorColorTheme)) {
            String themeBackground = (useConfigurationScope ? ColorThemeAPI.getNoMappersInstance() : ColorThemeAPI.getInstance()).getThemeBackground(editorColorTheme);
            if (themeBackground != null) {
                bgToApply = themeBackground;
            }
        }

        // Called on every save, but the helper writes and flushes only when the value differs from
        // the stored background.
        setTextEditorBackgroundColor(bgToApply);

        if (changed) {
            themingPrefs.putLong(PREF_LAST_CONFIGURATION, System.currentTimeMillis());
            // The install path is recorded only in instance scope.
            if (!useConfigurationScope)
                themingPrefs.put(PREF_CONFIGURATION_INSTALL_LOCATION, Platform.getInstallLocation().getURL().getPath());
            flushThemingPrefs = true;
        }
        if (flushThemingPrefs) {
            try {
                themingPrefs.flush();
            } catch (BackingStoreException e) {
                ThemingCorePlugin.getDefault().log(e);
            }
        }

        // Icon, font and background changes are saved but do not count toward the returned refresh
        // flag.
        return needsUIRefresh;
    }

    /**
     * Stamps the current time so this scope wins the next timestamp comparison, and flushes at
     * once.
     */
    public void markChanged() {
        themingPrefs.putLong(PREF_LAST_CONFIGURATION, System.currentTimeMillis());
        try {
            themingPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Only valid on the configuration-scope service; both startup keys receive the same value.
     */
    public void enableWelcomeFlow(boolean enable) {
        // Enforce that only ConfigurationScope is used
        if (!useConfigurationScope)
            throw new IllegalStateException("setDevStylePreview can only be access via ConfigurationScope");

        IEclipsePreferences startupPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup");
        startupPrefs.putBoolean(NEW_STARTUP_DIALOG_FIRSTTIME, enable);
        startupPrefs.putBoolean("useNewStartupDialog", enable);
        try {
            startupPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    public boolean isEnhancedStartupEnabled() {
        // Enforce that only ConfigurationScope is used
        if (!useConfigurationScope)
            throw new IllegalStateException("isEnhancedStartupEnabled can only be access via ConfigurationScope");

        // Defaults to true when the startup node has no value.
        return ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.startup").getBoolean("useNewStartupDialog", true);
    }

    public String getEditorColorTheme() {
        // Null when no editor theme has been stored in this scope.
        return editorColorPrefs.get(PREF_COLOR_THEME, null);
    }

    public String getIconColorMode() {
        return themingPrefs.get(PREF_ICON_COLOR_MODE, "primary");
    }

    /**
     * Defaults to true, so replacement icons are on until turned off.
     */
    public boolean useReplacementIcons() {
        return themingPrefs.getBoolean(PREF_ICON_REPLACEMENT, true);
    }

    public boolean overridePEFontSize() {
        return themingPrefs.getBoolean(PREF_OVERRIDE_PE_FONT_SIZE, false);
    }

    public void setOverridePEFontSize(boolean overridePRFontSize) {
        // Not flushed here; the value reaches storage on the next flush of themingPrefs.
        themingPrefs.putBoolean(PREF_OVERRIDE_PE_FONT_SIZE, overridePRFontSize);
    }

    public int getPEFontSize() {
        // Defaults to 11 when no size has been stored.
        return themingPrefs.getInt(PREF_PE_FONT_SIZE, 11);
    }

    /**
     * Not flushed. Listeners are called synchronously in the order they were added, even when the
     * size is unchanged.
     */
    public void setPEFontSize(int pEFontSize) {
        themingPrefs.putInt(PREF_PE_FONT_SIZE, pEFontSize);
        for (IExplorerFontListener listener : explorerFontListeners) {
            listener.fontSizeChanged();
        }
    }

    public void addExplorerFontListener(IExplorerFontListener listener) {
        explorerFontListeners.add(listener);
    }

    public boolean useReplacementIconsThisLaunch() {
        if (useIconsThisLaunch == null) {
            useIconsThisLaunch = themingPrefs.getBoolean(PREF_ICON_REPLACEMENT, true);
        }
        return useIconsThisLaunch;
    }

    /**
     * Maps the stored mode string to an icon color set, with "primary" as the default when nothing
     * is stored; any other stored string gives null.
     */
    public IconColorSet getCurrentIconColorSet() {
        switch (themingPrefs.get(PREF_ICON_COLOR_MODE, "primary")) {
        case "grayscale": {
            return IconColorSet.GRAYSCALE_COLOR_SET;
        }
        case "pastel": {
            return IconColorSet.PASTELS_COLOR_SET;
        }
        case "primary": {
            return IconColorSet.PRIMARY_COLOR_SET;
        }
        default:
            return null;
        }
    }

    /**
     * A null theme removes both the name and the explicit flag instead of storing them; either way
     * the editor color node is flushed.
     */
    public void setEditorTheme(String editorTheme, boolean explicitEditorColor) {
        if (editorTheme != null) {
            editorColorPrefs.put(PREF_COLOR_THEME, editorTheme); // $NON-NLS-1$
            editorColorPrefs.putBoolean(PREF_COLOR_THEME_EXPLICIT, explicitEditorColor); // $NON-NLS-1$
        } else {
            editorColorPrefs.remove(PREF_COLOR_THEME);
            editorColorPrefs.remove(PREF_COLOR_THEME_EXPLICIT);
        }
        flushEditorColorPreferences();
    }

    public void setForceDefaultBackground(boolean forceDefaultBackground) {
        themingPrefs.putBoolean(PREF_APPLY_BACKGROUND, forceDefaultBackground);
        try {
            themingPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Synchronized on this service so concurrent theme writes do not flush the same node at once;
     * any exception is logged rather than thrown.
     */
    private synchronized void flushEditorColorPreferences() {
        try {
            editorColorPrefs.flush();
        } catch (Exception x) {
            ThemingCorePlugin.getDefault().log(x);
        }
    }

    public boolean isForceEditorThemebackground() {
        return themingPrefs.getBoolean(PREF_APPLY_BACKGROUND, false);
    }

    public String getTextEditorBackgroundColor() {
        return editorPrefs.get(PREF_TEXT_EDITOR_BG, null);
    }

    /**
     * Null input writes nothing, and an equal value skips both the write and the flush.
     */
    private void setTextEditorBackgroundColor(String bgToApply) {
        // Only write the background when it differs from the stored one
        if (bgToApply != null) {
            if (!bgToApply.equals(getTextEditorBackgroundColor())) {
                editorPrefs.put(PREF_TEXT_EDITOR_BG, bgToApply);
                try {
                    editorPrefs.flush();
                } catch (BackingStoreException e) {
                    ThemingCorePlugin.getDefault().log(e);
                }
            }
        }
    }

    /**
     * Defaults to true, so the welcome dialog is shown until the flag is stored as false.
     */
    public boolean shouldShouldWelcomeDialog() {
        // TODO: This is only useful if the user doesn't delete it's workspace 
        // TODO: This flag should live on configuration scope
        return themingPrefs.getBoolean(PREF_SHOW_WELCOME, true);   
    }

    public void setShowWelcomeDialog(boolean showWelcomeDialog) {
        themingPrefs.putBoolean(PREF_SHOW_WELCOME, showWelcomeDialog); 
        try {
            themingPrefs.flush();
        } catch (BackingStoreException e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Reflects only the most recent saveConfiguration call on this service.
     */
    public boolean isWbColorChangeApplied() {
        return isWbColorChangeApplied;
    }

    /**
     * Only valid on the instance-scope service. It returns false and changes nothing when the
     * workbench uses the dark theme id and configuration is not newer. A missing theme id, or the
     * dark id with newer configuration, is reset to the default Eclipse theme. Any other theme id
     * is kept, and in all these cases the configuration copy runs without forcing the dark theme.
     */
    public boolean prepareDisabledDevStyleConfiguration() {
        if (useConfigurationScope)
            throw new IllegalStateException("Cannot access to InstanceScope from ConfigurationScope context");

        IEclipsePreferences workbenchPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
        String themeID = workbenchPrefs.get("themeid", null);

        boolean resetThemeID = themeID == null;
        if ("com.privavik.eclipse.themes.dark".equals(themeID)) {
            IEclipsePreferences themingConfPrefs = ConfigurationScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui");

            long instanceScopeLastConfig = themingPrefs.getLong(PREF_LAST_CONFIGURATION, 0L);
            long configurationScopeLastConfig = themingConfPrefs.getLong(PREF_LAST_CONFIGURATION, 0L);

            if (configurationScopeLastConfig > instanceScopeLastConfig) {
                // Reset themeID
                resetThemeID = true;
            } else {
                return false;
            }
        }
        if (resetThemeID) {
            themeID = "org.eclipse.e4.ui.css.theme.e4_default";
            workbenchPrefs.put("themeid", themeID);

            try {
                workbenchPrefs.flush();
            } catch (BackingStoreException e) {
                ThemingCorePlugin.getDefault().log(e);
            }
        }
        copyPreferencesFromConfigurationIfNeeded(false);
        return true;
    }

    /**
     * Replaces the editor theme with the workbench theme's default when no theme is stored, when
     * the API does not know the stored name, or when its dark/light setting differs from the
     * workbench theme. ECLIPSE_COLORS is exempt only from the dark/light check, and the explicit
     * flag is left unchanged.
     */
    public void validateThemingConsistency() {
        String colorTheme = getEditorColorTheme();
        ColorTheme editorTheme = ColorThemeAPI.getInstance().getTheme(colorTheme);
        boolean colorMismatch = colorTheme == null || editorTheme == null ||
                (!ColorThemeAPI.ECLIPSE_COLORS.equals(colorTheme)
                        && editorTheme.isDark() != WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().isDark());
        if (colorMismatch) {
        	colorTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme();
            editorColorPrefs.put(PREF_COLOR_THEME, colorTheme);
            try {
                editorColorPrefs.flush();
            } catch (BackingStoreException e) {
                ThemingCorePlugin.getDefault().log(e);
            }
        }
    }
}
