/*
 * Reacts to theme-change events from the e4 CSS theme engine and reshapes SWT state, preferences
 * and stylesheets to match the newly selected DevTheme. When an enhanced theme becomes active,
 * handleEvent sets static Display flags and the macOS appearance, archives or cleans editor
 * colors, then calls applyCssForTargetTheme. That method gathers a map of hyphenated node names to
 * preference keys and values from contributed dark stylesheets, inverted color definitions and
 * bundled prefs CSS, writes it as a CSS patch and registers it with the engine. The nested
 * IECTPluginPreferencesStore classes are sinks handed to ColorThemeAPI.calculateTheme, which
 * reports a theme's keys to them so they can remove, archive or restore instance preferences.
 * Static fields share the engine, the last tracker and the Oomph exclusion map with the static
 * entry points, and the instance reset and reapply paths read the engine that only handleEvent
 * stores.
 */
package com.privavik.eclipse.theming.ui.internal;

import com.privavik.eclipse.core.PlatformCommonUI;
import com.privavik.eclipse.theming.core.DevTheme;
import com.privavik.eclipse.theming.core.ThemingCorePlugin;
import com.privavik.eclipse.theming.core.internal.ThemingInitOnStartup;
import com.privavik.eclipse.theming.core.internal.colors.ColorInterceptor;
import com.privavik.eclipse.theming.core.services.ThemingConfigurationService;
import com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS;
import com.privavik.eclipse.theming.core.workbenchcolor.StandardWorkbenchColor;
import com.privavik.eclipse.theming.core.workbenchcolor.WorkbenchColorService;
import com.privavik.eclipse.theming.ui.IconDownloaderJob;
import com.privavik.eclipse.theming.ui.controls.DevStyleThemeCalculator;
import com.privavik.eclipse.theming.ui.monitor.DarkThemeUsageMetricsProvider;
import com.privavik.taldalin.ColorTheme;
import com.privavik.taldalin.ColorThemeAPI;
import com.privavik.taldalin.IECTPluginPreferencesStore;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.helpers.EclipsePreferencesHelper;
import org.eclipse.e4.ui.css.swt.internal.theme.ThemeEngine;
import org.eclipse.e4.ui.css.swt.theme.ITheme;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.osgi.service.prefs.BackingStoreException;

/**
 * this is intended for internal use only!
 */

@SuppressWarnings("restriction")
public class DevStyleThemeActivationTracker implements EventHandler {

    /**
     * Selects which named NSAppearance setMojaveAppAppearance asks the operating system for.
     */
    private enum Appearance {
        DARK, LIGHT
    }

    /**
     * Read once when the class loads; when set, tracing lines are logged, and the per-key traces
     * only fire for keys whose names occur as substrings of this property's value.
     */
    private static final String DIAGNOSE_PREF = System.getProperty("diagnose.prefs", null);

    /**
     * Objective-C selector handles registered lazily; 0 means not yet registered, and once set
     * they are reused by every later call and every tracker instance.
     */
    private static long _appearanceNamed = 0;
    private static long _setAppearance = 0;

    // system properties to communicate with the theme engine
    private static final String IS_DARK_PROPERTY = "com.privavik.eclipse.theming.ui.isDark";
    /**
     * Set to "true" or "false" on every theme event that passes the reentry guard in handleEvent.
     */
    private static final String IS_DEVSTYLE_PROPERTY = "com.privavik.eclipse.theming.ui.isDevStyle";
    /**
     * Written only by setMojaveDark, so it changes only when the macOS appearance path runs.
     */
    private static final String IS_MOJAVE_DARK_PROPERTY = "com.privavik.eclipse.theming.ui.isMojaveDark";

    /**
     * Sink that deletes reported keys from an in-memory preference map instead of the preference
     * store; it reports no keys and reads nothing, so it only consumes writes.
     */
    public class RemoveHandler implements IECTPluginPreferencesStore {

        private Map<String, Map<String, String>> preferences;

        public RemoveHandler(Map<String, Map<String, String>> preferences) {
            this.preferences = preferences;
        }

        @Override
        public void savePreference(String pluginId, String key, String value) {
            // Map keys use hyphens, so "org.eclipse.ui.editors" becomes "org-eclipse-ui-editors",
            // matching node names taken from IEclipsePreferences# selectors; the regex escapes the
            // dot so only literal periods are replaced.
            pluginId = pluginId.replaceAll("\\.", "-");
            Map<String, String> reading = preferences.get(pluginId);
            if (reading != null) {
                reading.remove(key);
            }
        }

        @Override
        public void removePreference(String pluginId, String key) {
            // Removal shares the save path because the value is ignored there anyway.
            savePreference(pluginId, key, null);
        }

        @Override
        public String[] getPreferenceKeysFor(String plugin) {
            // An empty key list and null reads mean the theme calculation gets nothing back from
            // this handler.
            return new String[] {};
        }

        @Override
        public String readPreference(String plugin, String key) {
            return null;
        }

    }

    /**
     * Removes values that CSS wrote (those listed as overridden) for each key the theme
     * calculation reports, unless the new active preference map still holds that key. It keeps one
     * instance node open at a time, so the caller must flush the last node after the run because
     * only a switch to another plugin flushes the previous one.
     */
    private static final class CleanupOldEditorColors implements IECTPluginPreferencesStore {
        private IEclipsePreferences reading;
        private List<String> overridden;
        private String readingID;
        private Map<String, Map<String, String>> excludeFromRemoval;
        private Map<String, String> exclude;

        private CleanupOldEditorColors(Map<String, Map<String, String>> excludeFromRemoval) {
            this.excludeFromRemoval = excludeFromRemoval;
        }

        @Override
        public void savePreference(String pluginId, String name, String value) {
            // The editor background key is never cleared by this cleanup, whatever its owner.
            if ("AbstractTextEditor.Color.Background".equals(name)) {
                return;
            }
            // A switch of plugin flushes the node being left; for reported plugins a, a, b, node a
            // is flushed once when the first b arrives and b stays unflushed.
            if (readingID == null || !readingID.equals(pluginId)) {
                try {
                    if (this.reading != null) {
                        this.reading.flush();
                    }
                } catch (BackingStoreException e) {
                    ThemingActivator.getDefault().log(e);
                }
                this.reading = InstanceScope.INSTANCE.getNode(pluginId);
                // The exclusion map is keyed by hyphenated ids and may have no entry for this
                // node, leaving exclude null so nothing is kept.
                exclude = this.excludeFromRemoval.get(pluginId.replace('.', '-'));
                // The overridden list is captured when the node is opened and is not re-read after
                // the removals below.
                overridden = EclipsePreferencesHelper.getOverriddenPropertyNames(this.reading);
                readingID = pluginId;
            }
            // Only CSS-owned keys are touched, so values a user set without the CSS marker survive
            // the cleanup.
            if (overridden.contains(name)) {
                if (exclude != null && exclude.containsKey(name)) {
                    // we were asked to keep this
                    return;
                }
                reading.remove(name);
                // Drops both the value and the key's marking as CSS-owned.
                EclipsePreferencesHelper.removeOverriddenByCssProperty(reading, name);
            }

        }

        @Override
        public void removePreference(String pluginId, String key) {
            savePreference(pluginId, key, null);
        }

        @Override
        public String[] getPreferenceKeysFor(String plugin) {
            return new String[] {};
        }

        @Override
        public String readPreference(String plugin, String key) {
            return null;
        }

    }

    /**
     * Stronger variant of the cleanup: any reported key with a value is removed whether or not CSS
     * owned it, except a key that is both CSS-owned and present in the exclusion map. With an
     * empty exclusion map, as handleEvent passes, every reported value is removed.
     */
    private static final class RemoveAllPreferences implements IECTPluginPreferencesStore {
        private IEclipsePreferences reading;
        private String readingID;
        private Map<String, Map<String, String>> excludeFromRemoval;
        private Map<String, String> exclude;
        private List<String> overridden;

        private RemoveAllPreferences(Map<String, Map<String, String>> excludeFromRemoval) {
            this.excludeFromRemoval = excludeFromRemoval;
        }

        @Override
        public void savePreference(String pluginId, String name, String value) {
            if (readingID == null || !readingID.equals(pluginId)) {
                try {
                    if (this.reading != null) {
                        this.reading.flush();
                    }
                } catch (BackingStoreException e) {
                    ThemingActivator.getDefault().log(e);
                }
                this.reading = InstanceScope.INSTANCE.getNode(pluginId);
                exclude = this.excludeFromRemoval.get(pluginId.replace('.', '-'));
                overridden = EclipsePreferencesHelper.getOverriddenPropertyNames(this.reading);
                readingID = pluginId;
            }
            // Cases: value set and not CSS-owned, removed; value set, CSS-owned and excluded,
            // kept; value set, CSS-owned and not excluded, removed; no value but still marked,
            // only the mark is cleared.
            String val = reading.get(name, null);
            if (val != null) {
                if (overridden.contains(name) && exclude != null && exclude.containsKey(name)) {
                    // we were asked to keep this
                    return;
                }
                reading.remove(name);
                EclipsePreferencesHelper.removeOverriddenByCssProperty(reading, name);
            } else {
                // A CSS marker without a value is cleared so the key is no longer treated as
                // owned.
                if (overridden.contains(name)) {
                    EclipsePreferencesHelper.removeOverriddenByCssProperty(reading, name);
                }
            }
        }

        @Override
        public void removePreference(String pluginId, String key) {
            savePreference(pluginId, key, null);
        }

        @Override
        public String[] getPreferenceKeysFor(String plugin) {
            return new String[] {};
        }

        @Override
        public String readPreference(String plugin, String key) {
            return null;
        }

    }

    /**
     * Moves values between a prefixed and an unprefixed key in each reported plugin's instance
     * node, key by key as the theme calculation reports them, keeping one node open at a time like
     * the cleanup handlers.
     */
    private static final class MapAndClearHandler implements IECTPluginPreferencesStore {
        private IEclipsePreferences reading;
        private String readingID;
        private String beforePrefix;
        private String afterPrefix;

        private MapAndClearHandler(String beforePrefix, String afterPrefix) {
            this.beforePrefix = beforePrefix;
            this.afterPrefix = afterPrefix;
        }

        @Override
        public void savePreference(String pluginId, String name, String value) {
            if (readingID == null || !readingID.equals(pluginId)) {
                try {
                    if (this.reading != null) {
                        this.reading.flush();
                    }
                } catch (BackingStoreException e) {
                    ThemingActivator.getDefault().log(e);
                }
                this.reading = InstanceScope.INSTANCE.getNode(pluginId);
                readingID = pluginId;
            }
            // Archive with before "" and after "predarkestdark.": a set "currentLineColor" becomes
            // "predarkestdark.currentLineColor" and the plain key is removed; if the plain key is
            // unset, any stale archived key is removed so a later restore brings nothing old back.
            // Restore swaps the prefixes, and a key with no archived value is removed.
            if (beforePrefix != null) {
                String was = reading.get(beforePrefix + name, null);
                if (was != null) {
                    reading.put(afterPrefix + name, was);
                    reading.remove(beforePrefix + name);
                } else {
                    reading.remove(afterPrefix + name);
                }
            } else {
                // With no before prefix, the after-prefixed key is removed only while it still
                // equals the value the calculation reported, so a value changed since then stays.
                String setByDD = value;
                String was = reading.get(afterPrefix + name, null);
                if (was != null && was.equals(setByDD)) {
                    reading.remove(afterPrefix + name);
                }
            }
        }

        @Override
        public void removePreference(String pluginId, String key) {
            savePreference(pluginId, key, null);
        }

        @Override
        public String[] getPreferenceKeysFor(String plugin) {
            return new String[] {};
        }

        @Override
        public String readPreference(String plugin, String key) {
            return null;
        }

    }

    /**
     * Last tracker constructed; the static reset and reapply entry points delegate through it.
     */
    private static DevStyleThemeActivationTracker instance;

    boolean firstActivation = true;
    /**
     * Created and scheduled on the first enhanced activation only; later events keep the reference
     * and do not reschedule it.
     */
    private IconDownloaderJob iconsJob;
    /**
     * Reentry guard for handleEvent, cleared in its finally block.
     */
    private boolean inHandle = false;
    /**
     * True until the first applyCssForTargetTheme pass completes; while true, contributed dark
     * stylesheets are rewritten and registered, the unchanged-theme short-cut is skipped and the
     * patch stylesheet is registered with a full theme reset.
     */
    private boolean registeringStyleSheets = true;
    /**
     * Set for the whole of applyCssForTargetTheme; any theme event delivered meanwhile is ignored
     * by handleEvent, and a nested apply call returns at once.
     */
    private boolean inApplyingCSS = false;
    /**
     * Color theme name of the last apply, compared on later calls to skip redundant work.
     */
    private String appliedTheme;
    /**
     * Map from the last apply, hyphenated node to key to value; the reapply jobs write it to the
     * store and reset uses it as the list of values to keep.
     */
    private Map<String, Map<String, String>> activePreferences;
    /**
     * Both jobs are created lazily once and rescheduled on each reapply: the initial one runs as
     * soon as possible and the delayed one 3000 ms later, so these values are written again after
     * others.
     */
    private UIJob delayedApplicationOfPreferences;
    private UIJob initialApplicationOfPreferences;
    /**
     * Oomph exclusions are built once per tracker, on its first apply.
     */
    private boolean needsToInitializeOomphExcludes = true;
    /**
     * Limits the entry trace to the first event.
     */
    private boolean logFirst = true;
    /**
     * Node set built once by getPreferences and reused afterwards.
     */
    private static HashSet<IEclipsePreferences> prefs;
    /**
     * Taken from each event's "themeEngine" property; null until the first event arrives, which
     * makes applyCssForTargetTheme do nothing.
     */
    private static ThemeEngine engine;
    /**
     * Hyphenated node id to the keys hidden from Oomph; read by filterOomphPreferences on each
     * call.
     */
    private static Map<String, Set<String>> excludePreferences;

    /**
     * Each construction replaces the shared instance, so the static entry points act on the newest
     * tracker.
     */
    public DevStyleThemeActivationTracker() {
        instance = this;
    }

    public static DevStyleThemeActivationTracker getInstance() {
        return instance;
    }

    /**
     * Works through reflection on SWT's internal Cocoa classes loaded from the SWT bundle. It
     * returns early on systems older than 10.14, looks up the dark or light named NSAppearance,
     * sends it to the shared NSApplication, and only then mirrors the state into Display. Any
     * Throwable is logged and the Java side is put into light mode.
     */
    private void setMojaveAppAppearance(Appearance appearance) {
        try {
            Bundle swt = Platform.getBundle("org.eclipse.swt");
            Class classOS = swt.loadClass("org.eclipse.swt.internal.cocoa.OS");
            try {
                // Newer SWT exposes VERSION_MMB, older SWT only VERSION; NoSuchFieldException
                // selects the fallback, and both branches build the 10.14.0 threshold with the
                // same method so the packed encodings compare correctly.
                int VERSION_MMB = (Integer) classOS.getField("VERSION_MMB").get(null);
                int VERSION_MOJAVE = (Integer) classOS.getMethod("VERSION_MMB", new Class[] { int.class, int.class, int.class })
                        .invoke(null, new Object[] { 10, 14, 0 });
                if (VERSION_MMB < VERSION_MOJAVE) {
                    return;
                }
            } catch (NoSuchFieldException e) {
                int VERSION_MMB = (Integer) classOS.getField("VERSION").get(null);
                int VERSION_MOJAVE = (Integer) classOS.getMethod("VERSION", new Class[] { int.class, int.class, int.class })
                        .invoke(null, new Object[] { 10, 14, 0 });
                if (VERSION_MMB < VERSION_MOJAVE) {
                    return;
                }
            }

            String Appearance_name;
            if (Appearance.DARK == appearance) {
                Appearance_name = "NSAppearanceNameDarkAqua";
            } else {
                Appearance_name = "NSAppearanceNameAqua";
            }

            // look up the named NSAppearance and set it on the shared NSApplication
            Class classNSString = swt.loadClass("org.eclipse.swt.internal.cocoa.NSString");
            Object appName = classNSString.getMethod("stringWith", new Class[] { String.class }).invoke(null,
                    new Object[] { Appearance_name });
            // The selector is registered only on the first call and kept in a static field.
            if (_appearanceNamed == 0) {
                _appearanceNamed = (Long) classOS.getMethod("sel_registerName", new Class[] { String.class }).invoke(null,
                        new Object[] { "appearanceNamed:" });
            }
            // Stays 0 when no NSString came back, so the message is sent with a nil name.
            long appNameID = 0;
            if (appName != null) {
                appNameID = classNSString.getField("id").getLong(appName);
            }
            long appearanceClass = (Long) classOS.getMethod("objc_getClass", new Class[] { String.class }).invoke(null,
                    new Object[] { "NSAppearance" });
            // objc_msgSend of appearanceNamed: to the NSAppearance class returns the appearance
            // object's pointer as a long.
            long appearanceID = (Long) classOS.getMethod("objc_msgSend", new Class[] { long.class, long.class, long.class })
                    .invoke(null, new Object[] { appearanceClass, _appearanceNamed, appNameID });

            if (_setAppearance == 0) {
                _setAppearance = (Long) classOS.getMethod("sel_registerName", new Class[] { String.class }).invoke(null,
                        new Object[] { "setAppearance:" });
            }
            Class classNSApplication = swt.loadClass("org.eclipse.swt.internal.cocoa.NSApplication");
            Object sharedApplication = classNSApplication.getMethod("sharedApplication", new Class[] {}).invoke(null,
                    new Object[] {});
            long appID = classNSApplication.getField("id").getLong(sharedApplication);
            // Sends setAppearance: to the shared application so the appearance applies app-wide.
            classOS.getMethod("objc_msgSend", new Class[] { long.class, long.class, long.class }).invoke(null,
                    new Object[] { appID, _setAppearance, appearanceID });

            // Display is updated only after every native call above succeeded.
            setMojaveDark(Appearance.DARK == appearance);

        } catch (Throwable t) {
            ThemingCorePlugin.getDefault().log("Unable to set Mac appearance style", t);
            setMojaveDark(false); //put eclipse back in light mode as we weren't able to set the app as dark.
        }
    }

    /**
     * Set the appropriate fields in Display to set dark mode.
     */
    private void setMojaveDark(boolean isMojaveDark) {
        // The system property is published first, so it is set even when the Display fields below
        // cannot be written; failures there are swallowed.
        System.setProperty(IS_MOJAVE_DARK_PROPERTY, String.valueOf(isMojaveDark));
        try {
            //Get the variables
            Field mojaveDarkField = Display.class.getDeclaredField("isMojaveDark");
            mojaveDarkField.setBoolean(null, isMojaveDark);

            Field appAppearance = Display.class.getDeclaredField("appAppearance");
            appAppearance.setAccessible(true);
            // The enum constant "Dark" or "Light" is resolved through the field's declared type,
            // so that enum class need not be visible at compile time.
            appAppearance.set(Display.getDefault(), Enum.valueOf((Class) appAppearance.getType(), isMojaveDark ? "Dark" : "Light"));
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for theme-change events: ignores events while already handling one or applying
     * CSS, updates Display flags and the macOS appearance, then runs the activation branch for
     * enhanced themes or the restore branch when leaving one, and finally offers a restart when
     * either branch asks for it.
     */
    @Override
    public void handleEvent(Event event) {

        // A bit sad that we have to hack into the ThemeEngine like this, but
        // it's simplest to just listen to it's ThemeChange event
        engine = (ThemeEngine) event.getProperty("themeEngine");
        // Reads the property live rather than the cached constant, and logs the entry only once
        // per tracker.
        if (System.getProperty("diagnose.prefs", null) != null && logFirst) {
            ThemingCorePlugin.getDefault().log("TRACING - handleThemeChangeEvent:entry");
            logFirst = false;
        }

        // if we're already in nested handle event or if we're in css, do not run this
        // again
        if (this.inHandle || this.inApplyingCSS) {
            return;
        }
        this.inHandle = true;
        try {
            ITheme theme = (ITheme) event.getProperty("theme");
            DevTheme devTheme = DevTheme.fromThemeID(theme == null ? null : theme.getId());

            // report whether a DevStyle theme is now active
            DarkThemeUsageMetricsProvider.themeChanged(devTheme.isEnhanced());

            //check if we were a devstyle theme before this change
            //return false if we can't read the value
            boolean wasDevStyle = false;
            // The old value of useReplacementIcons is read before being overwritten with the new
            // state, so wasDevStyle records whether an enhanced theme was active before this
            // event. If Display lacks these public static fields, getField throws, no flags are
            // set and wasDevStyle stays false.
            try {
                Field useDarkestDarkColorsField = Display.class.getField("useDarkestDarkColors");
                useDarkestDarkColorsField.setAccessible(true);
                useDarkestDarkColorsField.set(null, devTheme.isDark() ? Boolean.TRUE : Boolean.FALSE);

                Field useReplacementIconsField = Display.class.getField("useReplacementIcons");
                useReplacementIconsField.setAccessible(true);
                wasDevStyle = useReplacementIconsField.getBoolean(null);
                useReplacementIconsField.set(null, devTheme.isEnhanced() ? Boolean.TRUE : Boolean.FALSE);

				/*
				 * has the init on startup finished? If so we need to look at what the
				 * preferences tell us otherwise we'll use what Eclipse tells us
				 */
                if (!ThemingInitOnStartup.hasInitOnStartupHasFinished()) {
                    // During startup the new state counts as the old one, so an enhanced theme
                    // restored at launch is not treated as a fresh switch and triggers neither
                    // archiving nor a restart prompt.
                    wasDevStyle = devTheme.isEnhanced();
                }
            } catch (Exception e) {
            }

            // set the darkmode property 10.14+ uses for an application
            if (Platform.getOS().equals("macosx")) {
                // Runs only on macOS, where the native appearance is switched to match the theme's
                // darkness.
                if (devTheme.isDark()) {
                    setMojaveAppAppearance(Appearance.DARK);
                } else {
                    setMojaveAppAppearance(Appearance.LIGHT);
                }
            }

            // Set by either branch below and acted on once, after all preference work, by the
            // dialog at the end.
            boolean notifyRestart = false;

            // native and our Log pages need to know in such a sharable way
            System.setProperty(IS_DEVSTYLE_PROPERTY, new Boolean(devTheme.isEnhanced()).toString());

            if (devTheme.isEnhanced()) {
                // check if we've activated on this start or are now deactivating
                IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("org.eclipse.e4.ui.css.swt.theme");
                //if we're enabling a devstyle theme we need to fix the colors so other components work with the colors
                System.setProperty(IS_DARK_PROPERTY, new Boolean(devTheme.isDark()).toString());
                // One-shot flag in the e4 theme node; it forces the color setup below and is
                // removed once that setup ran.
                boolean needsColorTheme = prefs.getBoolean("needsColorTheme", false);

                if (iconsJob == null) {
                    // start loading icons
                    iconsJob = new IconDownloaderJob();
                    iconsJob.schedule();
                }

                // With false, counts probe keys that hold values not marked as CSS-owned, i.e.
                // leftovers written by the editor color theme plugin rather than by CSS.
                boolean ectWasInUse = detectEditorColorThemeWasInUse(false);
                if (!ectWasInUse) {
                    // Leftovers may be gone while the flag from the last launch remains; the flag
                    // still triggers one cleanup and is removed so it happens once.
                    boolean ectWasInstalled = prefs.getBoolean("ectInstalledLastLaunch", false);
                    if (ectWasInstalled) {
                        // ect was yanked, so cleanup its colors
                        prefs.remove("ectInstalledLastLaunch");
                        ectWasInUse = true;
                    }
                }

                // make sure tm4e UI will properly set the dark theme when needed
                Bundle tm4eBundle = Platform.getBundle("org.eclipse.tm4e.ui");
                if (tm4eBundle != null) {
                    // Points tm4e at the matching theme id, "com.privavik.eclipse.themes.Dark" or
                    // "com.privavik.eclipse.themes.Light".
                    InstanceScope.INSTANCE.getNode("org.eclipse.tm4e.ui").put("themeid",
                            "com.privavik.eclipse.themes." + (devTheme.isDark() ? "Dark" : "Light"));
                }

                // Example: a first switch into an enhanced theme (wasDevStyle false) archives
                // colors and may prompt a restart; an already active theme with detected leftovers
                // only cleans them, since notifyRestart stays false when wasDevStyle is true.
                if (!wasDevStyle || needsColorTheme || ectWasInUse) {
                    if (DIAGNOSE_PREF != null) {
                        ThemingActivator.getDefault().log(
                                "TRACING - handleFirstActivation:triggered " + wasDevStyle + " / " + needsColorTheme + " / " + ectWasInUse);
                    }
                    // set our color theme to overtake colors
                    if (!wasDevStyle || needsColorTheme) {
                        // disable possible latent themedScrollBar functionality
                        System.setProperty("swt.enable.themedScrollBar", "false");

                        // We are being enabled on this workspace so log the event and setup colors, etc
                        ThemingActivator.getDefault().log("A DevStyle Theme is being activated on this workspace; preparing colors and configuration", 1);

                    }

                    // offer a restart when switching into DevStyle after startup
                    notifyRestart = !wasDevStyle && ThemingInitOnStartup.hasInitOnStartupHasFinished();

                    // The current color theme is stored again with a forced update before colors
                    // are archived or cleaned.
                    try {
                        String currentTheme = getCurrentColorTheme();
                        // set this editor theme and force an update
                        ThemingConfigurationService.getInstance().setEditorTheme(currentTheme, true);

                        if (ectWasInUse) {
                            // there were modifications from the Eclipse Color Theme, so instead of
                            // merely overwriting them, reset those modified preferences to
                            // defaults instead.
                            ColorThemeAPI.getInstance().calculateTheme("Darkest Dark",
                                    new RemoveAllPreferences(new HashMap<>()), null);
                            ThemingActivator.getDefault().log(
                                    "DevStyle detected colors from an earlier Eclipse Color Theme install that are being cleaned up to avoid workspace pollution",
                                    1);
                        } else {
                            // archive the current colors under the "predarkestdark." prefix
                            mapAndClearPreferences("", "predarkestdark.", devTheme);
                            ThemingActivator.getDefault().log(
                                    "DevStyle has archived current color configurations to alternate preferences - will be restored when switching out of the DevStyle Theme",
                                    1);
                        }

                        // Cleared only after the setup ran, so a failure above leaves the flag for
                        // the next event.
                        if (needsColorTheme) {
                            prefs.remove("needsColorTheme");
                        }
                        // Recorded and flushed together with the removed flags.
                        prefs.putBoolean("darkestApplied", true);
                        try {
                            prefs.flush();
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                        ThemingActivator.getDefault().log(e);
                    }

                }

                // forceApply is true here, so the unchanged-theme short-cut in
                // applyCssForTargetTheme never skips this call; the background flag passed is the
                // one currently stored.
                try {
                    applyCssForTargetTheme(true, devTheme,
                            ThemingConfigurationService.getInstance().isForceEditorThemebackground(), false, false);
                } catch (Exception e) {
                    PlatformCommonUI.getDefault().log(e);
                }
            } else {

                // Any non-enhanced theme is treated as light.
                System.setProperty(IS_DARK_PROPERTY, "false");
                // Restoring happens only when leaving an enhanced theme; a switch between two
                // native themes only resets the dark property.
                if (wasDevStyle) {
                    //restore the scrollbar setting now that we're on a native theme again
                    System.setProperty("swt.enable.themedScrollBar", System.getProperty("swt.enable.wasThemedScrollBar", "true"));

                    ThemingActivator.getDefault().log("DevStyle theme is being deactivated on this workspace; restoring colors and configuration", 1);
                    // take darkest dark out as we've turned it off on this workspace so we can
                    // restore to our prior edit theme
                    notifyRestart = true;

                    // set this editor theme back
                    ThemingConfigurationService.getInstance().setEditorTheme(ColorThemeAPI.ECLIPSE_COLORS, true);
                    ThemingConfigurationService.getInstance().setForceDefaultBackground(false); // no longer care

                    try {
                        // Moves each "predarkestdark." value back to its plain key; keys with no
                        // archived value are removed, dropping what the enhanced theme had set.
                        mapAndClearPreferences("predarkestdark.", "", devTheme);
                        ThemingActivator.getDefault().log(
                                "DevStyle is restoring colors that were configured prior to DevStyle being enabled",
                                1);
                    } catch (Exception e) {
                        ThemingActivator.getDefault().log(e);
                    }

                }
            }

            if (notifyRestart) {
                // Runs on the UI thread after handleEvent returns and its guard is cleared; the
                // dialog has no parent shell when no workbench window is active.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                        Shell shell = null;
                        if (activeWorkbenchWindow != null) {
                            shell = activeWorkbenchWindow.getShell();
                        }
                        boolean restart = MessageDialog.openConfirm(shell, "Restart Now?",
                                "Given how DevStyle intercepts certain components of this IDE, it is recommended to restart now.\n\nContinue with restart?");
                        if (restart) {
                            // Skips the restart request when the workbench is already shutting
                            // down.
                            if (!PlatformUI.getWorkbench().isClosing()) {
                                PlatformUI.getWorkbench().restart(true);
                            }
                        }
                    }
                });
            }
        } finally {
            // Clears the guard even when a step above throws, so later events are handled.
            this.inHandle = false;
        }
    }

    /**
     * Probes five keys in plugins an editor color theme configures and counts those that hold a
     * value whose CSS ownership matches the request: false counts values not marked as CSS-owned,
     * true counts CSS-owned ones. It returns true as soon as three match; map iteration order does
     * not matter since only the count is used. Example: three probes set by hand and setByCSS
     * false gives true on the third match.
     */
    private boolean detectEditorColorThemeWasInUse(boolean setByCSS) {
        Map<String, String> testNodes = new HashMap<>();
        testNodes.put("de.walware.statet.base.ui", "MatchingBrackets.color");
        testNodes.put("eclihx.ui", "hx_editor_bracket_color");
        testNodes.put("winterwell.markdown", "Pref_Comment");
        testNodes.put("com.spket.js", "js_ml_comment");
        testNodes.put("jp.gr.java_conf.ussiy.app.propedit", "valueColor");
        int counter = 0;
        for (Map.Entry<String, String> next : testNodes.entrySet()) {
            IEclipsePreferences testNode = InstanceScope.INSTANCE.getNode(next.getKey());
            List<String> overridden = EclipsePreferencesHelper.getOverriddenPropertyNames(testNode);
            boolean valueOverridden = overridden.contains(next.getValue());
            if ((setByCSS && valueOverridden) || (!setByCSS && !valueOverridden)) {
                if (testNode.get(next.getValue(), null) != null) {
                    counter++;
                    if (counter >= 3) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * OUR CONTRACT: when needed by the theming extension, this allows the theme to
     * re-assign its editor theme and adjust it's theme based on whether we're in
     * dark mode or not
     * 
     * @param colorTheme the selected color theme
     * @param theme      the selected base theme
     */
    public void refreshEditorColorTheme(ColorTheme colorTheme, DevTheme theme, boolean applyEditorThemeBackground,
            boolean forceEditorColors, boolean pEFontSizeChanged) {

        // Returns early only when the font size is unchanged, colors are not forced, and either no
        // color theme was given or its name and background flag equal the stored ones; a null
        // color theme with forced colors still reapplies using the stored theme.
        if (!pEFontSizeChanged && !forceEditorColors && ( colorTheme == null || colorTheme.getName()
                                                                                          .equals(ThemingConfigurationService.getInstance().getEditorColorTheme())
                                                                                       && applyEditorThemeBackground == ThemingConfigurationService.getInstance().isForceEditorThemebackground())) {
            return;
        }

        if (colorTheme != null) {
            // Stored before applying, so getCurrentColorTheme inside applyCssForTargetTheme reads
            // the new name.
            ThemingConfigurationService.getInstance().setEditorTheme(colorTheme.getName(), true);
        }
        try {
            // forceApply is false here, so only the name, background, font and force checks decide
            // whether anything is applied.
            applyCssForTargetTheme(false, theme, applyEditorThemeBackground, forceEditorColors, pEFontSizeChanged);
        } catch (Exception e) {
            ThemingCorePlugin.getDefault().log(e);
        }

    }

    /**
     * Rebuilds the preference map from scratch on each pass: inverted color definitions and
     * contributed dark stylesheets for dark themes, the font-size sheet, the theme's prefs CSS and
     * the shared prefs CSS, then the color theme calculation. It then cleans editor colors as
     * requested, writes the map to a patch stylesheet and either registers it with a theme reset
     * or just schedules the preference writes. Synchronized, and guarded by inApplyingCSS against
     * reentry.
     */
    private synchronized void applyCssForTargetTheme(boolean forceApply, DevTheme theme, boolean applyEditorThemeBackground,
            boolean forceEditorColors, boolean pEFontSizeChanged) throws IOException, URISyntaxException, Exception {
        if (engine == null) {
            return;
        }

        if (this.inApplyingCSS) {
            return;
        }

        String targetTheme = getCurrentColorTheme();
        ColorThemeAPI.getInstance().getTheme(targetTheme);
        // if no change in the theme, then do nothing
        if (!this.registeringStyleSheets && !forceApply && !forceEditorColors && !pEFontSizeChanged
                && targetTheme.equals(appliedTheme)
                && applyEditorThemeBackground == ThemingConfigurationService.getInstance().isForceEditorThemebackground()) {
            return;
        }

        // The plain Eclipse colors name means no editor color theme, so no theme calculation is
        // run for the target.
        boolean useEditorTheme = !ColorThemeAPI.ECLIPSE_COLORS.equals(targetTheme);

        // and now do the real work
        try {
            this.inApplyingCSS = true;
            // A TreeMap keeps nodes ordered by name, so the written patch file has a stable order.
            Map<String, Map<String, String>> preferences = new TreeMap<>();
            // One interceptor serves every CSS read of this pass.
            CSSInterceptor cssInterceptor = new CSSInterceptor();
            // Light themes skip inversion and contributed dark stylesheets and go straight to the
            // font-size and prefs CSS steps.
            if (theme.isDark()) {

                // inversion is employed for color definitions
                invertColorsFromDefinitions(preferences);

                IConfigurationElement[] themeContributions = Platform.getExtensionRegistry()
                                                                     .getConfigurationElementsFor("org.eclipse.e4.ui.css.swt.theme");
                for (IConfigurationElement next : themeContributions) {
                    // we intercept these
                    try {
                        // Only stylesheet elements bound to the e4_dark theme id are rewritten;
                        // others are left to the engine.
                        if (!"stylesheet".equals(next.getName())) {
                            continue;
                        }
                        IConfigurationElement[] themeIds = next.getChildren("themeid");
                        boolean hasContributionForDark = false;
                        for (IConfigurationElement nextId : themeIds) {
                            if ("org.eclipse.e4.ui.css.theme.e4_dark".equals(nextId.getAttribute("refid"))) {
                                hasContributionForDark = true;
                                break;
                            }
                        }
                        if (!hasContributionForDark) {
                            continue;
                        }

                        String cssPath = next.getAttribute("uri");
                        String bundleID = next.getContributor().getName();
                        // The own CSS bundle and these bundle prefixes are excluded from
                        // rewriting.
                        if (bundleID.equals("com.privavik.eclipse.theming.css")
                                || bundleID.startsWith("org.eclipse.ui.themes")
                                || bundleID.startsWith("org.eclipse.debug.ui") || bundleID.startsWith("org.eclipse.wst.jsdt.ui")
                                || bundleID.startsWith("org.eclipse.ant")) {
                            continue; // ignore these
                        }
                        // The platform:/plugin URI resolves the stylesheet path inside its
                        // contributing bundle.
                        URI styleSheetUri = new URI("platform:/plugin/" + bundleID + "/" + cssPath);

                        try (InputStream is = styleSheetUri.toURL().openStream()) {
                            // read through this new stylesheet and be sure the rules apply to it; we'll
                            // still process it as per usual to strip comments, @imports, convert, etc
                            BufferedReader br = new BufferedReader(new InputStreamReader(is));
                            // Preference blocks go into the map and the remaining CSS comes back,
                            // or null when no rule is left.
                            String remaining = readExistingPreferences(br, preferences, null, cssInterceptor);
                            // Rewriting and registering happens only during the first pass; later
                            // passes just harvest the preference blocks.
                            if (remaining != null && this.registeringStyleSheets) {
                                // for any remaining CSS text, engage in the same color conversions
                                remaining = ConvertCSS.themeGenerator(WorkbenchColorService.getInstance().getCurrentWorkbenchTheme())
                                                      .convert(remaining);

                                // imports and such should not have been allowed past readExistingPreferences
                                File contributionURI = PlatformCommonUI.getDefault()
                                                                       .getStateLocation()
                                                                       .append("colors-" + bundleID + "-" + cssPath.hashCode()
                                                                               + ".css")
                                                                       .toFile();
                                if (contributionURI.exists()) {
                                    contributionURI.delete();
                                }
                                try (FileWriter out = new FileWriter(contributionURI)) {
                                    out.write(remaining);
                                }

                                // Registered only for the current theme's id, so the rewritten
                                // rules apply to that theme alone.
                                engine.registerStylesheet(contributionURI.toURI().toString(),
                                        new String[] { theme.getThemeID() });
                            }
                        } catch (FileNotFoundException e) {
                            ThemingActivator.getDefault().log(new Status(IStatus.ERROR, "com.privavik.eclipse.theming.ui",
                                    "The file " + cssPath + " Could not be found in bundle " + bundleID));
                        }
                    } catch (Exception e) {
                        ThemingActivator.getDefault().log(e);
                    }
                }
            }
            // When the Project Explorer font size is overridden, a static callback field is set to
            // the updateCellFont method through reflection, and extra-styling.css is rewritten
            // with the current size and registered on every pass.
            if (ThemingConfigurationService.getInstance().overridePEFontSize()) {
                Field callbackField = DelegatingStyledCellLabelProvider.class.getDeclaredField("explorerFontCallback");
                if (callbackField != null) {
                    callbackField.set(null, ProjectExplorerFontUtil.class.getDeclaredMethod("updateCellFont", ViewerCell.class));
                }

                File extraCSSStyles = PlatformCommonUI.getDefault().getStateLocation().append("extra-styling.css").toFile();
                if (extraCSSStyles.exists()) {
                    extraCSSStyles.delete();
                }

                int peFontSize = ThemingConfigurationService.getInstance().getPEFontSize();
                writePEFontSizeStyling(extraCSSStyles, peFontSize);
                engine.registerStylesheet(extraCSSStyles.toURI().toString(),
                        new String[] { theme.getThemeID() });
            }

            // JGIT tends to make assumptions that there will be a color there like... always
            Map<String, String> eclipseUIPreferences = preferences.get("org-eclipse-ui-workbench");
            if (eclipseUIPreferences != null) {
                eclipseUIPreferences.remove("org.eclipse.egit.ui.IgnoredResourceBackgroundColor");
                eclipseUIPreferences.remove("org.eclipse.egit.ui.UncommittedChangeBackgroundColor");
            }

            // handle custom darkest dark properties
            String filename = theme.isDark() ? "prefs-dark.css" : "prefs-light.css";
            URL darkPrefsUrl = new URL("platform:/plugin/com.privavik.eclipse.theming.css/css/include/" + filename);
            try (BufferedReader darkReader = new BufferedReader(new InputStreamReader(darkPrefsUrl.openStream()))) {
                readExistingPreferences(darkReader, preferences, null, cssInterceptor);
            }

            URL sharedPrefsUrl = new URL("devstyle://css/include/prefs-shared.css");
            try (BufferedReader sharedReader = new BufferedReader(new InputStreamReader(sharedPrefsUrl.openStream()))) {
                readExistingPreferences(sharedReader, preferences, null, cssInterceptor);
            }

            // Stays null when the editor theme's background is applied, so the calculation then
            // gets no overrides.
            Map<String, String> colorOverrides = null;

            // terminals older than 5.0.0 need their colors inverted explicitly
            Bundle terminalBundle = Platform.getBundle("org.eclipse.tm.terminal.control");
            if (terminalBundle != null) {
                Version v = terminalBundle.getVersion();
                Version toCompareWith = new Version("5.0.0");
                // Example: a terminal bundle at 4.x is below 5.0.0 and gets its invert flag set to
                // the theme's darkness; 5.0.0 and later are left alone.
                if (v.compareTo(toCompareWith) < 0) {
                    IEclipsePreferences terminalPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.tm.terminal.control");
                    terminalPrefs.putBoolean("TerminalPrefInvertColors", theme.isDark());
                }
            }

            // if allowed to then use an Editor Theme to affect the editor
            if (!applyEditorThemeBackground) {

                // collect our editor colors to override those of the color theme
                colorOverrides = new HashMap<>();

                mapColor(preferences, "org-eclipse-ui-editors", "occurrenceIndicationColor", colorOverrides,
                        "occurrenceIndication");

                mapColor(preferences, "org-eclipse-ui-editors", "AbstractTextEditor.Color.Background", colorOverrides,
                        "background");
                mapColor(preferences, "org-eclipse-ui-editors", "AbstractTextEditor.Color.SelectionForeground",
                        colorOverrides, "selectionForeground");
                mapColor(preferences, "org-eclipse-ui-editors", "AbstractTextEditor.Color.SelectionBackground",
                        colorOverrides, "selectionBackground");
                mapColor(preferences, "org-eclipse-ui-editors", "currentLineColor", colorOverrides, "currentLine");
                mapColor(preferences, "org-eclipse-ui-editors", "writeOccurrenceIndicationColor", colorOverrides,
                        "writeOccurrenceIndication");
                mapColor(preferences, "org-eclipse-ui-editors", "filteredSearchResultIndicationColor", colorOverrides,
                        "filteredSearchResultIndication");
                mapColor(preferences, "org-eclipse-ui-editors", "searchResultIndicationColor", colorOverrides,
                        "searchResultIndicationColor");
            }

            // mark the post-load applied theme as this
            this.appliedTheme = targetTheme;

            // The calculation receives the preference map wrapped in ECTPreferenceStoreImpl
            // together with the collected overrides.
            if (useEditorTheme) {
                // this is the heart of where the color theme gets applied
                ColorThemeAPI.getInstance().calculateTheme(targetTheme, new ECTPreferenceStoreImpl(preferences),
                        colorOverrides);
            }

            // determine if we're changing whether in dark mode or not
            boolean movingFromColorThemeToStandard = !useEditorTheme && detectEditorColorThemeWasInUse(true);
            // XOR is true when the interceptor's dark state differs from the target, e.g. not dark
            // before and a dark theme now; that forces a full stylesheet registration below.
            boolean movingLightToDark = ColorInterceptor.isDarkActive() ^ theme.isDark();

            // Forced colors remove every key the "Darkest Dark" theme names except CSS-owned ones
            // present in the new map; the leaving cleanup only removes CSS-owned ones. Both flush
            // the last node themselves because the handlers flush only on a plugin switch.
            if (forceEditorColors) {
                RemoveAllPreferences handler = new RemoveAllPreferences(preferences);
                ColorThemeAPI.getInstance().calculateTheme("Darkest Dark", handler, null);
                if (handler.reading != null) {
                    try {
                        handler.reading.flush();
                    } catch (Exception e) {
                    }
                }
            } else if (movingFromColorThemeToStandard) {
                // colors may have been applied coming from a color theme; remove the
                // remnants that are no longer wanted
                CleanupOldEditorColors handler = new CleanupOldEditorColors(preferences);
                ColorThemeAPI.getInstance().calculateTheme("Darkest Dark", handler, null);
                if (handler.reading != null) {
                    try {
                        handler.reading.flush();
                    } catch (Exception e) {
                    }
                }
            }

            // The SystemDefault flags are turned off so the explicit editor colors take effect
            // instead of system defaults.
            if (!applyEditorThemeBackground) {
                // in case they turn on background override, we need to suspend the notion of
                // using system defaults
                IEclipsePreferences editorsPrefs = InstanceScope.INSTANCE.getNode("org.eclipse.ui.editors");
                editorsPrefs.putBoolean("AbstractTextEditor.Color.Background.SystemDefault", false);
                editorsPrefs.putBoolean("AbstractTextEditor.Color.SelectionForeground.SystemDefault", false);
                editorsPrefs.putBoolean("AbstractTextEditor.Color.SelectionBackground.SystemDefault", false);
                try {
                    editorsPrefs.flush();
                } catch (BackingStoreException e) {
                    ThemingActivator.getDefault().log(e);
                }
            }

            // make sure Oomph is aware of how to exclude these non-relevant settings from
            // being captured in the first place
            if (needsToInitializeOomphExcludes) {
                // Cleared before building, so a failure inside does not retry on the next pass.
                needsToInitializeOomphExcludes = false;
                prepareOomphExclusions(preferences);
            }
            // reference as the activePreferences that will be reapplied
            this.activePreferences = preferences;

            // The patch file is deleted and rewritten on every pass from the freshly built map.
            File colorDefinitionsPatch = PlatformCommonUI.getDefault()
                                                         .getStateLocation()
                                                         .append("color-definitions-fix.css")
                                                         .toFile();
            if (colorDefinitionsPatch.exists()) {
                colorDefinitionsPatch.delete();
            }

            // write out our settings to a file and register it
            writePreferencesToFile(colorDefinitionsPatch, preferences);

            // A full registration and theme reset is needed on the first pass, when dark state
            // flips, when the font size changed, or when colors are forced without a color theme;
            // otherwise only the preference writes are scheduled.
            if (this.registeringStyleSheets || movingLightToDark || pEFontSizeChanged
                    || (forceEditorColors && !useEditorTheme)) {
                // register the override stylesheet and reapply the theme
                engine.registerStylesheet(colorDefinitionsPatch.toURI().toString(), new String[] { theme.getThemeID() });
                engine.resetCurrentTheme();
            } else {
                // stylesheets are already registered; just reapply the preferences
                applyCSSPreferencesIfNeeded();
            }

            // this is ready to start watching
            ColorInterceptor.init();

            // From here on, first-pass work such as stylesheet rewriting is skipped.
            this.registeringStyleSheets = false;

        } finally {
            this.inApplyingCSS = false;
        }
    }

    /**
     * Copies one value into the overrides only when both the node and the key exist in the map;
     * otherwise the color theme's own value stays.
     */
    private void mapColor(Map<String, Map<String, String>> preferences, String plugin, String sourceKey,
            Map<String, String> colorOverrides, String targetKey) {
        Map<String, String> node = preferences.get(plugin);
        if (node == null) {
            return;
        }
        String value = node.get(sourceKey);
        if (value == null) {
            return;
        }
        colorOverrides.put(targetKey, value);
    }

    // collects the preferences managed by DevStyle and installs a filter into Oomph
    // so that they are not recorded into Oomph preference profiles
    public void prepareOomphExclusions(Map<String, Map<String, String>> preferences) {
        try {
            Bundle b = Platform.getBundle("org.eclipse.oomph.preferences");
            if (b != null) {
                Map<String, Set<String>> exclusions = new HashMap<>();
                for (Map.Entry<String, Map<String, String>> next : preferences.entrySet()) {
                    // Key sets are copied, so later changes to the preference map do not alter the
                    // exclusion sets.
                    Set<String> node = new HashSet<>(next.getValue().keySet());
                    exclusions.put(next.getKey(), node);
                }
                ColorThemeAPI.getInstance().calculateTheme("Darkest Dark",
                        new IECTPluginPreferencesStore() {

                            @Override
                            public void savePreference(String pluginId, String key, String value) {
                                // Saves and removes both add the reported key, so any key the
                                // theme touches is excluded.
                                exclude(exclusions, pluginId, key);
                            }
                            @Override
                            public void removePreference(String pluginId, String key) {
                                exclude(exclusions, pluginId, key);
                            }
                            @Override
                            public String readPreference(String plugin, String key) {
                                return null;
                            }

                            @Override
                            public String[] getPreferenceKeysFor(String plugin) {
                                return null;
                            }
                        }, null);

                // the color theme selection
                exclude(exclusions, "com.github.taldalin", "colorTheme");
                exclude(exclusions, "com.github.taldalin", "colorThemeExplicit");

                // these we do not want Oomph choice to overwrite
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "lastConfiguration");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "iconcolormode");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "applyBackground");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "disableDevStyleTheming");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "workbench.theme");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "workbench.theme.custom.hue");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "workbench.theme.custom.sat");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "workbench.theme.custom.lum");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "newinstall");
                exclude(exclusions, "com.privavik.eclipse.theming.ui", "includeThemingInOomph");

                // the theme selection state
                exclude(exclusions, "org.eclipse.e4.ui.css.swt.theme", "themeid");
                exclude(exclusions, "org.eclipse.e4.ui.css.swt.theme", "needsColorTheme");
                exclude(exclusions, "org.eclipse.e4.ui.css.swt.theme", "enableddarkestdark");
                exclude(exclusions, "org.eclipse.e4.ui.css.swt.theme", "themeid");
                exclude(exclusions, "org.eclipse.e4.ui.workbench.renderers.swt", "themeEnabled");

                exclude(exclusions, "org.eclipse.ui.editors", "writeOccurrenceIndicationColor");
                exclude(exclusions, "org.eclipse.ui.editors", "occurrenceIndicationColor");
                exclude(exclusions, "org.eclipse.ui.editors", "asOccurencesIndicationColor");

                // Published before the filter is installed, so the filter finds the map on its
                // first call.
                excludePreferences = exclusions;
                Class<?> c = b.loadClass("org.eclipse.oomph.preferences.util.PreferencesUtil");
                Field declaredField = c.getDeclaredField("devstylePreferenceFilter");
                declaredField.setAccessible(true);
                declaredField.set(null,
                        DevStyleThemeActivationTracker.class.getMethod("filterOomphPreferences", new Class[] { String.class, String.class }));
            }

        } catch (Exception e) {
            ThemingCorePlugin.getDefault().log(e);
        }
    }

    /**
     * Stores node ids with hyphens to match the lookup in filterOomphPreferences; a HashSet folds
     * duplicate keys.
     */
    protected void exclude(Map<String, Set<String>> exclusions, String pluginId, String key) {
        pluginId = pluginId.replace('.', '-');
        Set<String> node = exclusions.get(pluginId);
        if (node == null) {
            node = new HashSet<>();
            exclusions.put(pluginId, node);
        }
        node.add(key);
    }

    /**
     * Uses the stored color theme name unless it is unset or unknown to the color theme API; then
     * the workbench theme's default editor theme is used and written back without a forced update.
     */
    private String getCurrentColorTheme() {
        String colorTheme = ThemingConfigurationService.getInstance().getEditorColorTheme();
        if (colorTheme == null || ColorThemeAPI.getInstance().getTheme(colorTheme) == null) {
            colorTheme = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getDefaultEditorTheme();

            // write the chosen default back to preferences
            ThemingConfigurationService.getInstance().setEditorTheme(colorTheme, false);

        }
        return colorTheme;
    }

    /**
     * Writes each node of the map to its instance node, converting hyphens back to dots, except
     * where a hyphen is part of the real id: "org-scala-ide-x" becomes "org.scala.ide.x" and then
     * "org.scala-ide.x". A value is written only when the key is CSS-owned or unset, so user
     * values win; null and empty values are skipped, and each written key is marked as CSS-owned
     * so a reset can remove it.
     */
    private void writeCSSPreferencesToPreferenceStore(Map<String, Map<String, String>> preferences) throws Exception {
        for (Map.Entry<String, Map<String, String>> next : preferences.entrySet()) {
            // the loading logic assumes that all periods are hyphens, need to put back
            IEclipsePreferences writing = InstanceScope.INSTANCE.getNode(next.getKey().replace('-', '.').replace("scala.ide", "scala-ide").replaceAll("jsonedit.core", "jsonedit-core"));
            // only write values that we own (overridden by CSS) or that are not yet set
            List<String> overridden = EclipsePreferencesHelper.getOverriddenPropertyNames(writing);
            for (Map.Entry<String, String> nextEntry : next.getValue().entrySet()) {
                String key = nextEntry.getKey();
                if (key == null) {
                    continue;
                }
                String value = nextEntry.getValue();
                if (overridden.contains(key) || writing.get(key, null) == null) {
                    if (value == null || value.isEmpty()) {
                        continue;
                    }
                    // Traces only keys named in the diagnose property.
                    if (DIAGNOSE_PREF != null && DIAGNOSE_PREF.contains(key)) {
                        ThemingCorePlugin.getDefault().log(
                                "TRACING - writeCSSPreferencesToPreferenceStore:settingPref " + key + " / " + overridden.contains(key)
                                        + " / " + (writing.get(key, null) == null));
                    }
                    try {
                        writing.put(key, value);
                    } catch (Exception e) {
                        ThemingCorePlugin.getDefault().log(e);
                    }
                    EclipsePreferencesHelper.appendOverriddenPropertyName(writing, key);
                }
            }
            try {
                // Each node is flushed once after all its keys are written.
                writing.flush();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Writes the map in the block form readExistingPreferences parses; node
     * "org-eclipse-ui-editors" with currentLineColor=40,40,40 becomes a selector line
     * "IEclipsePreferences#org-eclipse-ui-editors {", a "preferences:" line, the quoted entry
     * 'currentLineColor=40,40,40' and a closing brace. Nodes with no entries are skipped.
     */
    private void writePreferencesToFile(File colorDefinitionsPatch, Map<String, Map<String, String>> preferences)
            throws Exception {
        try (PrintWriter out = new PrintWriter(new FileWriter(colorDefinitionsPatch))) {
            for (Map.Entry<String, Map<String, String>> next : preferences.entrySet()) {
                Map<String, String> value = next.getValue();
                if (value == null || value.isEmpty()) {
                    continue;
                }
                out.println("IEclipsePreferences#" + next.getKey() + " {");
                out.println("\tpreferences:");
                for (Map.Entry<String, String> nextEntry : next.getValue().entrySet()) {
                    out.print("\t\t'");
                    out.print(nextEntry.getKey());
                    out.print('=');
                    out.print(nextEntry.getValue());
                    out.println("'");
                }
                out.println("}");
            }
        }
    }

    /**
     * One rule covers eight tree views; a size of 11 yields "font-size: 11px;", and the family
     * refers to the workbench tab text font by its id.
     */
    private void writePEFontSizeStyling(File extraCSSStyles, int fontSize) throws Exception {
        try (PrintWriter out = new PrintWriter(new FileWriter(extraCSSStyles))) {
            out.println("#org-eclipse-jdt-ui-PackageExplorer Tree,");
            out.println("#org-eclipse-team-sync-views-SynchronizeView Tree,");
            out.println("#org-eclipse-jdt-ui-ProjectsView Tree,");
            out.println("#org-eclipse-egit-ui-RepositoriesView Tree,");
            out.println("#org-eclipse-cdt-ui-CView Tree,");
            out.println("#org-eclipse-ui-views-ContentOutline Tree,");
            out.println("#com-privavik-eclipse-meexplorer-MENavigator Tree,");
            out.println("#org-eclipse-ui-navigator-ProjectExplorer Tree {");
            out.println(MessageFormat.format("font-size: {0}px;", Integer.valueOf(fontSize)));
            out.println("font-family: '#org-eclipse-ui-workbench-TAB_TEXT_FONT';");
            out.println("}");
        }
    }

    /**
     * Scans the contributed color definitions, inverts their fixed colors, converts
     * them for the current workbench theme and records them as
     * org-eclipse-ui-workbench preferences.
     */
    private void invertColorsFromDefinitions(Map<String, Map<String, String>> preferences) throws IOException {

        // A comma-separated list of id prefixes whose definitions are left out, for example
        // -Dcom.privavik.theming.skip.color.definitions=a.b,c.d; the default skips one prefix.
        String[] skipIdPrefixes = System.getProperty("com.privavik.theming.skip.color.definitions",
                "org.eclipse.birt.report.designer.ui").split(",");

        // A fresh map replaces any earlier workbench entry; this runs first in a dark pass, so
        // stylesheet and prefs reads afterwards add to or override it.
        Map<String, String> eclipseUIPreferences = new TreeMap<>();
        preferences.put("org-eclipse-ui-workbench", eclipseUIPreferences);
        for (IConfigurationElement nextElement : Platform.getExtensionRegistry()
                                                         .getConfigurationElementsFor("org.eclipse.ui.themes")) {
            if (!"colorDefinition".equals(nextElement.getName())) {
                continue;
            }
            // Definitions whose id starts with any skip prefix are dropped by nulling the id.
            String id = nextElement.getAttribute("id");
            for (String nextId : skipIdPrefixes) {
                if (id.startsWith(nextId)) {
                    id = null; // null out
                    break;
                }
            }
            // The first definition of an id wins; later duplicates are ignored.
            if (id != null && !eclipseUIPreferences.containsKey(id)) {
                String rgbString = nextElement.getAttribute("value");
                if (rgbString != null && !rgbString.isEmpty()) {
                    // A value that does not parse as three integers is skipped.
                    Color color = getColorFromString(rgbString);
                    if (color == null) {
                        continue;
                    }
                    color = getComplementaryColor(color);

                    // Only ids mentioning background are allowed the deep conversion.
                    boolean canConvertDeep = id.toLowerCase().contains("background");
                    RGB convertedRGB = ConvertCSS.getConvertedRGB(getRGBString(color),
                            WorkbenchColorService.getInstance().getCurrentWorkbenchTheme(), canConvertDeep);
                    color = new Color(convertedRGB.red, convertedRGB.green, convertedRGB.blue);

                    eclipseUIPreferences.put(id, getRGBString(color));
                }
            }
        }

    }

    /**
     * Formats as "r,g,b", e.g. 12,34,56, the form color preferences use.
     */
    private static String getRGBString(Color color) {
        StringBuffer buf = new StringBuffer();
        buf.append(color.getRed());
        buf.append(',');
        buf.append(color.getGreen());
        buf.append(',');
        buf.append(color.getBlue());
        return buf.toString();
    }

    /**
     * Builds a new color from the inverted channels.
     */
    public static Color getComplementaryColor(Color originalColor) {
        int[] inverted = invert(new int[] { originalColor.getRed(), originalColor.getGreen(), originalColor.getBlue() });
        return new Color(inverted[0], inverted[1], inverted[2]);
    }

    /**
     * Inverts the brightness of an RGB triple while keeping the channel ratios,
     * spreading any overflow beyond 255 onto the remaining channels.
     */
    public static int[] invert(int[] source) {
        // Total brightness and its mirror against 765; e.g. (200,100,0) sums to 300 and targets
        // 465, a scale of 1.55.
        int brightness1 = source[0] + source[1] + source[2];
        int brightness2 = 765 - brightness1;
        // Black becomes white and white becomes black, which also avoids dividing by zero.
        if (brightness1 == 0) {
            return new int[] { 255, 255, 255 };
        }
        if (brightness2 == 0) {
            return new int[3];
        }
        double brightnessScale = (double) brightness2 / brightness1;
        int[] dest = new int[3];
        int[] extraIndex = { -1, -1 };
        int extraRollover = 0;
        for (int i = 0; i < 3; i++) {
            // Channels are truncated, so the result may total one or two less than the target.
            dest[i] = (int) (source[i] * brightnessScale);
            if (dest[i] < 0 || dest[i] > 255) {
                if (dest[i] < 0) {
                    extraRollover += dest[i];
                    dest[i] = 0;
                } else {
                    extraRollover += dest[i] - 255;
                    dest[i] = 255;
                }
                if (extraIndex[0] == -1) {
                    extraIndex[0] = i;
                } else {
                    extraIndex[1] = i;
                }
            }
        }
        // Two channels overflowed: the third gets the whole excess; e.g. (100,100,0) scales to
        // 282,282,0, both cap at 255 with 54 left over, giving (255,255,54).
        if (extraIndex[1] != -1) {
            // two channels overflowed, give the rest to the third one
            if (extraIndex[0] == 1) {
                dest[0] += extraRollover;
            } else if (extraIndex[1] == 1) {
                dest[2] += extraRollover;
            } else {
                dest[1] += extraRollover;
            }
        } else if (extraIndex[0] != -1) {
            // one channel overflowed, share the rest proportionally among the others
            int otherTotal = 0;
            // One channel overflowed: the excess is split among the other two by their share; e.g.
            // (200,100,0) scales to 310,155,0, red caps at 255 and its 55 goes to green, giving
            // (255,210,0). If both others are 0, each gets half, so (100,0,0) gives (255,205,205).
            for (int i = 0; i < 3; i++) {
                if (i != extraIndex[0]) {
                    otherTotal += dest[i];
                }
            }
            for (int i = 0; i < 3; i++) {
                if (i != extraIndex[0]) {
                    if (otherTotal > 0) {
                        dest[i] += (int) (extraRollover * ((double) dest[i] / otherTotal));
                    } else {
                        dest[i] += extraRollover / 2;
                    }
                    if (dest[i] < 0) {
                        dest[i] = 0;
                    }
                    if (dest[i] > 255) {
                        dest[i] = 255;
                    }
                }
            }
        }
        return dest;
    }

    private Color getColorFromString(String rgbString) {
        // Expects "r,g,b" with optional spaces around each part; fewer than three tokens or
        // non-numbers make nextToken or parseInt throw and null is returned, and extra tokens are
        // ignored.
        StringTokenizer st = new StringTokenizer(rgbString, ",");
        int red;
        int green;
        int blue;
        try {
            red = Integer.parseInt(st.nextToken().trim());
            green = Integer.parseInt(st.nextToken().trim());
            blue = Integer.parseInt(st.nextToken().trim());
        } catch (Exception e) {
            return null;
        }
        return new Color(red, green, blue);
    }

    /**
     * Parses CSS line by line after trimming: drops lines restricted to another platform and
     * e4-dark imports, applies interceptor replacements, and collects each
     * IEclipsePreferences#node block into the map, converting values for dark workbench themes.
     * Every other line is copied to the returned text, which is returned only if some copied line
     * opens a rule; otherwise null. When read is given, the keys seen per node are recorded there.
     */
    private String readExistingPreferences(BufferedReader br, Map<String, Map<String, String>> preferences,
            Map<String, Set<String>> read, CSSInterceptor cssInterceptor)
            throws IOException {

        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);
        boolean hasOtherContent = false;
        Map<String, String> reading = null;
        Set<String> keys = null;
        String line;

        // these are set when the CSSInterceptor found something it wanted to change
        CSSInterceptor.CSSReplacement cssReplacement = null;
        while ((line = br.readLine()) != null) {
            line = line.trim();

            // see if WE want to ignore this line as per Mac instructions when not on the Mac
            // platform
            if ((line.contains("/*MACONLY*/") && !Platform.OS_MACOSX.equals(Platform.getOS()))
                    || (line.contains("/*EXCLUDEMAC*/") && Platform.OS_MACOSX.equals(Platform.getOS()))) {
                continue;
            }

            // Imports of the e4 dark theme are dropped so that base sheet is not pulled into the
            // rewritten CSS.
            if (line.startsWith("@import") && line.contains("org.eclipse.ui.themes")
                    && line.contains("e4-dark")) {
                continue;
            }

            // Intercept these for our own needs
            if (cssReplacement == null) {
                // A found replacement stays active over following lines until one contains "}",
                // i.e. to the end of that rule.
                cssReplacement = cssInterceptor.getReplacementFor(line);
            }
            if (cssReplacement != null) {
                // The value after the key is replaced up to the first ';', which is kept with the
                // rest; e.g. key "background-color" with value "#111" turns "background-color:
                // #000;" into "background-color: #111;".
                int keyLoc = line.indexOf(cssReplacement.key);
                if (keyLoc >= 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(line.substring(0, keyLoc));
                    sb.append(cssReplacement.key).append(": ").append(cssReplacement.value);
                    int endLoc = line.indexOf(';');
                    if (endLoc >= 0) {
                        sb.append(line.substring(endLoc));
                    }
                    line = sb.toString();
                }
                if (line.contains("}")) {
                    cssReplacement = null;
                }
            }

            // Node name is cut at the first space and then at the first colon;
            // "IEclipsePreferences#org-eclipse-ui-editors:org-eclipse-ui-editors {" gives
            // "org-eclipse-ui-editors". An existing map for that node is reused, so later files
            // add to or override its keys.
            if (line.startsWith("IEclipsePreferences#")) {
                String key = line.substring("IEclipsePreferences#".length());
                int loc = key.indexOf(' ');
                if (loc > 0) {
                    key = key.substring(0, loc).trim();
                }
                loc = key.indexOf(':');
                if (loc > 0) {
                    key = key.substring(0, loc).trim();
                }
                reading = preferences.get(key);
                if (reading == null) {
                    reading = new TreeMap<>();
                    preferences.put(key, reading);
                }
                if (read != null) {
                    keys = new HashSet<>();
                    read.put(key, keys);
                }
            } else if (reading != null && line.length() >= 1) {
                char c = line.charAt(0);
                if (c == '}') {
                    reading = null;
                    keys = null;
                }
                if (c == '\'') {
                    // line starts with a '
                    int equalsIndex = line.indexOf('=');
                    if (equalsIndex > 0) {
                        // For "'currentLineColor=40,40,40'" the key is currentLineColor and the
                        // value "40,40,40".
                        String key = line.substring(1, equalsIndex);
                        String value = getValue(line, equalsIndex);
                        if (shouldConvertPreference(line)) {
                            // Only keys mentioning background are allowed the deep conversion; a
                            // failing conversion keeps the raw value.
                            boolean canConvertDeep = key.toLowerCase().contains("background");
                            try {
                                value = ConvertCSS.convertValue(value,
                                        WorkbenchColorService.getInstance().getCurrentWorkbenchTheme(), canConvertDeep);
                            } catch (Exception e) {
                                // leave the value alone
                            }
                        }
                        reading.put(key, value);
                        if (keys != null) {
                            keys.add(key);
                        }
                    }
                }
            } else {
                // Lines outside any block are copied; only a '{' after the first character counts,
                // so "Tree {" marks real content but a lone "{" does not.
                out.println(line);
                if (!hasOtherContent) {
                    hasOtherContent = line.indexOf('{') > 0;
                }
            }
        }
        if (hasOtherContent) {
            out.flush();
            return sw.toString();
        }
        return null;
    }

    private boolean shouldConvertPreference(String line) {

        if (!WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().isDark()) {
            return false;
        }
        boolean isDeepBlack = WorkbenchColorService.getInstance().getCurrentWorkbenchTheme().getLum() == 0.0;
        if (line.endsWith("/*SKIPDEEPCONVERT*/") && isDeepBlack) {
            return false;
        }
        return true;
    }

    public String getValue(String line, int equalsIndex) {
        // The search for the closing quote starts two past '=', so a value of at least one
        // character is expected; for "'k=1,2,3'" it finds the quote at 8 and returns "1,2,3".
        // Without a closing quote, the line's last character is dropped instead.
        int loc = line.indexOf('\'', equalsIndex + 2);
        // don't want to read past the end, just in case we dont have a ' on the
        // line, read to the end
        if (loc > 0) {
            return line.substring(equalsIndex + 1, loc);
        }
        return line.substring(equalsIndex + 1, line.length() - 1);
    }

    /**
     * Runs the move over the keys of the current color theme, or of "Darkest Dark" when none is
     * selected, and flushes the last node since the handler flushes only on a plugin switch.
     */
    private void mapAndClearPreferences(String beforePrefix, String afterPrefix, DevTheme theme) throws IOException {
        MapAndClearHandler handler = new MapAndClearHandler(beforePrefix, afterPrefix);
        String currentColorTheme = getCurrentColorTheme();
        if (ColorThemeAPI.ECLIPSE_COLORS.equals(currentColorTheme)) {
            currentColorTheme = "Darkest Dark"; // use the Darkest Dark keys when no color theme is selected
        }
        ColorThemeAPI.getInstance().calculateTheme(currentColorTheme, handler, null);
        if (handler.reading != null) {
            try {
                handler.reading.flush();
            } catch (BackingStoreException e) {
                ThemingActivator.getDefault().log(e);
            }
        }
    }

    // removes the preferences that were overridden by CSS, keeping the active ones
    // when a DevStyle theme is in use
    public static void resetOverriddenPreferences() {
        // With a tracker, the active values are kept when an enhanced theme is in use; without
        // one, every CSS-owned value in every node is removed.
        if (DIAGNOSE_PREF != null) {
            ThemingCorePlugin.getDefault().log("TRACING - resetOverriddenPreferences:triggered " + (instance != null));
        }
        if (instance != null) {
            instance.resetOverriddenPreferencesAsNeeded();
        } else {
            resetOverriddenPreferences(null);
        }

    }

    private void resetOverriddenPreferencesAsNeeded() {
        // Reads the engine stored by handleEvent, so a theme event must have arrived before this
        // runs.
        ITheme theme = engine.getActiveTheme();
        DevTheme devTheme = DevTheme.fromThemeID(theme == null ? null : theme.getId());
        if (devTheme.isEnhanced() && this.activePreferences != null) {
            resetOverriddenPreferences(activePreferences);
        } else {
            resetOverriddenPreferences(null);
        }
    }

    protected static void resetOverriddenPreferences(Map<String, Map<String, String>> toIgnore) {
        if (DIAGNOSE_PREF != null) {
            ThemingCorePlugin.getDefault().log("TRACING - resetOverriddenPreferences:nested " + (toIgnore != null));
        }
        // Walks every node from getPreferences, installed bundles plus the extra calculator nodes.
        for (IEclipsePreferences preferences : getPreferences()) {
            resetOverriddenPreferences(preferences, toIgnore);
        }

    }

    protected static void resetOverriddenPreferences(IEclipsePreferences preferences, Map<String, Map<String, String>> toIgnore) {
        // With a keep map, keys present in that node's active map are skipped and each removed
        // key's marker is removed one by one; without a keep map, every CSS-owned value is removed
        // and the whole marker list is dropped at the end. Example: owned keys a and b with only a
        // active removes b alone.
        Map<String, String> toFilter = toIgnore != null ? toIgnore.get(preferences.name().replace('.', '-'))
                : null;
        for (String name : EclipsePreferencesHelper.getOverriddenPropertyNames(preferences)) {
            if (toFilter != null && toFilter.containsKey(name)) {
                continue;
            }
            if (DIAGNOSE_PREF != null && DIAGNOSE_PREF.contains(name)) {
                ThemingCorePlugin.getDefault().log(
                        "TRACING - resetOverriddenPreferences:removePref " + name + " / " + (toFilter != null) + " / "
                                + preferences.get(name, null));
            }
            preferences.remove(name);
            if (toFilter != null) {
                EclipsePreferencesHelper.removeOverriddenByCssProperty(preferences, name);
            }
        }
        if (toFilter == null) {
            removeOverriddenPropertyNames(preferences);
        }
    }

    /*
     * Collects the instance preference nodes of all installed bundles plus those
     * of all nodes the Darkest Dark configuration writes to.
     */
    protected static Set<IEclipsePreferences> getPreferences() {
        // Built once and cached, so bundles installed afterwards are not added. Nodes named by the
        // "Darkest Dark" calculator are added even without a matching bundle, with hyphens turned
        // back into dots.
        if (prefs == null) {
            prefs = new HashSet<>();
            Set<String> nodeNames = new HashSet<>();
            BundleContext context = ThemingActivator.getContext();
            for (Bundle bundle : context.getBundles()) {
                String nodeName = bundle.getSymbolicName();
                if (nodeName != null) {
                    nodeNames.add(nodeName);
                    prefs.add(InstanceScope.INSTANCE.getNode(nodeName));
                }
            }
            // these include settings that do not match a bundle on this system but still
            // may share preferences
            DevStyleThemeCalculator calculator = new DevStyleThemeCalculator(StandardWorkbenchColor.DARK_GRAY,
                    "Darkest Dark", false, true, true);
            for (String next : calculator.getAllPreferences().keySet()) {
                String node = next.replace('-', '.');
                if (!nodeNames.contains(node)) {
                    prefs.add(InstanceScope.INSTANCE.getNode(node));
                }
            }
        }
        return prefs;
    }

    /**
     * 
     * @param preferences plugin preferences to operate on
     */
    protected static void removeOverriddenPropertyNames(IEclipsePreferences preferences) {
        EclipsePreferencesHelper.removeOverriddenPropertyNames(preferences);
    }

    // reapplies the active CSS preferences to the preference store if a DevStyle
    // theme is in use
    public static void applyCSSPreferences() {
        // Does nothing when no tracker exists yet.
        if (DIAGNOSE_PREF != null) {
            ThemingCorePlugin.getDefault().log("TRACING - applyCSSPreferences:triggered " + (instance != null));
        }
        if (instance != null) {
            instance.applyCSSPreferencesIfNeeded();
        }
    }

    private void applyCSSPreferencesIfNeeded() {
        // Reads the engine stored by handleEvent; preferences are written only while an enhanced
        // theme is active and an apply pass has produced the active map.
        ITheme theme = engine.getActiveTheme();
        DevTheme devTheme = DevTheme.fromThemeID(theme == null ? null : theme.getId());
        if (devTheme.isEnhanced() && this.activePreferences != null) {
            if (initialApplicationOfPreferences == null) {
                initialApplicationOfPreferences = new UIJob("reapply") {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        try {
                            // The job reads activePreferences when it runs, so it writes the map
                            // of the latest apply pass.
                            writeCSSPreferencesToPreferenceStore(activePreferences);
                        } catch (Exception e) {
                            ThemingActivator.getDefault().log(e);
                        }
                        return Status.OK_STATUS;
                    }
                };
                initialApplicationOfPreferences.setSystem(true);
            }
            initialApplicationOfPreferences.schedule();
            // be sure our preferences remain in charge of the final say
            if (delayedApplicationOfPreferences == null) {
                delayedApplicationOfPreferences = new UIJob("reapply") {
                    @Override
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        try {
                            writeCSSPreferencesToPreferenceStore(activePreferences);
                        } catch (Exception e) {
                            ThemingActivator.getDefault().log(e);
                        }
                        return Status.OK_STATUS;
                    }
                };
                delayedApplicationOfPreferences.setSystem(true);
            }
            // The delayed write 3000 ms later repeats the same values so they stay in effect after
            // other writers.
            delayedApplicationOfPreferences.schedule(3000);
        }

    }

    /**
     * This is a preference filter that determines what settings it will ignore when
     * saved back to an Oomph profile.
     * 
     * @param bundle the bundle owning the preference
     * @param key    the preference key to consider during exporting local
     *               preferences to the Oomph profile.
     * @return whether the preference is to be filtered out
     */
    public static Boolean filterOomphPreferences(String bundle, String key) {
        // When the user opts in to include theming in Oomph, nothing is filtered.
        boolean allowOomph = InstanceScope.INSTANCE.getNode("com.privavik.eclipse.theming.ui").getBoolean("includeThemingInOomph", false);
        if (allowOomph) {
            return false;
        }
        Map<String, Set<String>> localPrefs = excludePreferences;
        if (localPrefs != null) {
            // Only nodes present in the exclusion map are filtered; for such a node the listed
            // keys and the "overriddenByCSS" bookkeeping key are hidden, e.g. bundle
            // "org.eclipse.ui.editors" with key "occurrenceIndicationColor" returns true.
            Set<String> nodePrefs = localPrefs.get(bundle.replace('.', '-'));
            if (nodePrefs != null) {
                if (nodePrefs.contains(key)) {
                    return true;
                }
                if ("overriddenByCSS".equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }
}
