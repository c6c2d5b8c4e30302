/*
 * Builds a table of Eclipse preference values, keyed by a hyphenated node name and then by
 * preference key, that describes how the workbench and editors should look for a given workbench
 * theme and editor color theme. The constructor fills the table in a fixed order: for dark themes
 * it seeds brightness-inverted workbench color definitions and reads dark stylesheets contributed
 * by other bundles, then reads the bundled dark or light prefs file, then the shared prefs file,
 * and finally lets the color theme API apply the editor theme on top. Each stylesheet read
 * overwrites keys already present, so later sources win. getPreference then answers lookups by
 * checking the workspace instance scope first, then this table, then the default values.
 */
package com.privavik.eclipse.theming.ui.controls;

import com.privavik.eclipse.theming.core.workbenchcolor.ConvertCSS;
import com.privavik.eclipse.theming.core.workbenchcolor.IWorkbenchColor;
import com.privavik.eclipse.theming.ui.internal.ECTPreferenceStoreImpl;
import com.privavik.eclipse.theming.ui.internal.ThemingActivator;
import com.privavik.eclipse.theming.ui.util.BundledDefaultsProvider;
import com.privavik.taldalin.ColorThemeAPI;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.e4.ui.css.swt.helpers.EclipsePreferencesHelper;
import org.eclipse.swt.graphics.RGB;

public class DevStyleThemeCalculator {

    /**
     * Filled once by the constructor and never replaced afterwards; node names use '-' where
     * Eclipse node ids use '.', for example "org-eclipse-ui-editors".
     */
    private Map<String, Map<String, String>> preferences;
    /**
     * When true, getPreference skips the workspace instance values and answers from the calculated
     * table or the defaults.
     */
    private boolean forceEditorColors;
    private IWorkbenchColor workbenchTheme;
    /**
     * Chooses between the instance and default preference scopes and the bundled defaults provider
     * as the lookup sources in getPreference.
     */
    private boolean hasWorkspace;

    /**
     * Calculate theme based on DevStyle and target editor theme
     */
    public DevStyleThemeCalculator(IWorkbenchColor wbTheme, String targetTheme,
            boolean applyEditorThemeBackground, boolean forceEditorColors, boolean hasWorkspace) {
        this.forceEditorColors = forceEditorColors;
        this.workbenchTheme = wbTheme;
        this.hasWorkspace = hasWorkspace;
        // The table is built locally and assigned to the field only at the end, so if any step
        // throws, the field still gets whatever was filled before the failure.
        Map<String, Map<String, String>> preferences = new TreeMap<String, Map<String, String>>();
        try {
            // When the target is the plain Eclipse colors, no editor theme is applied and only the
            // stylesheet values are used.
            boolean useEditorTheme = !ColorThemeAPI.ECLIPSE_COLORS
                    .equals(targetTheme);
            ColorThemeAPI.getInstance().getTheme(targetTheme);

            // The workbench theme name becomes a URL query with spaces encoded as %20, so a theme
            // named "Dark Blue" yields "?Dark%20Blue" for the shared prefs URL.
            String queryString = "?"
                    + wbTheme.getName().replaceAll(" ", "%20");

            if (wbTheme.isDark()) {
                // Runs before the contributed stylesheets are read, so any value those stylesheets
                // set for the same key replaces the inverted color.
                invertColorsFromDefinitions(preferences);
                
                IConfigurationElement[] themeContributions = Platform
                        .getExtensionRegistry().getConfigurationElementsFor(
                                "org.eclipse.e4.ui.css.swt.theme");
                // Each contribution has its own try block, so a bad stylesheet is logged and the
                // loop moves on to the next one.
                for (IConfigurationElement next : themeContributions) {
                    try {
                        if ("stylesheet".equals(next.getName())) {
                            IConfigurationElement[] themeIds = next
                                    .getChildren("themeid");
                            boolean hasContributionForDark = false;
                            for (IConfigurationElement nextId : themeIds) {
                                if ("org.eclipse.e4.ui.css.theme.e4_dark"
                                        .equals(nextId.getAttribute("refid"))) {
                                    hasContributionForDark = true;
                                    break;
                                }
                            }
                            if (hasContributionForDark) {
                                String cssPath = next.getAttribute("uri");
                                String bundleID = next.getContributor()
                                        .getName();
                                // Stylesheets from this plugin's own css bundle and from the
                                // listed platform bundles are skipped; all other bundles that
                                // target the e4 dark theme are merged in.
                                if (!bundleID
                                        .equals("com.privavik.eclipse.theming.css")
                                        && !bundleID
                                                .startsWith("org.eclipse.ui.themes")
                                        && !bundleID
                                                .startsWith("org.eclipse.debug.ui")
                                        && !bundleID
                                                .startsWith("org.eclipse.wst.jsdt.ui")
                                        && !bundleID.startsWith("org.eclipse.ant")
                                        ) {
                                    URI styleSheetUri = new URI(
                                            "platform:/plugin/" + bundleID
                                                    + "/" + cssPath);
                                    // A stylesheet path that does not resolve to a file is skipped
                                    // without logging.
                                    try {
                                        try (InputStream is = styleSheetUri
                                                .toURL().openStream();) {

                                            BufferedReader br = new BufferedReader(
                                                    new InputStreamReader(is));
                                            // The returned leftover CSS is discarded; only the
                                            // IEclipsePreferences blocks are kept.
                                            readExistingPreferences(br,
                                                    preferences, null);
                                        }
                                    
                                    } catch (FileNotFoundException e) {
                                        // ignore
                                    }

                                }
                            }
                        }

                    } catch (Exception e) {
                        ThemingActivator.getDefault().log(e);
                    }

                }
 }
            
            Map<String, String> eclipseUIPreferences = preferences
                    .get("org-eclipse-ui-workbench");
            // These keys are removed before the bundled prefs files are read, so those files can
            // still set them again.
            if (eclipseUIPreferences != null) {
                // remove ignored resources colors
                eclipseUIPreferences
                        .remove("org.eclipse.egit.ui.IgnoredResourceBackgroundColor");
                eclipseUIPreferences
                        .remove("org.eclipse.egit.ui.UncommittedChangeBackgroundColor");
            }
            
            
            // The bundled dark or light file is read after the contributed stylesheets, so its
            // values override theirs.
            if (wbTheme.isDark()) {
                URL darkPrefsUrl = new URL(
                        "platform:/plugin/com.privavik.eclipse.theming.css/css/include/prefs-dark.css");
                try (InputStream is = darkPrefsUrl.openStream()) {
                    readExistingPreferences(
                            new BufferedReader(
                                    new InputStreamReader(is)),
                            preferences, null);
                }
            } else {
                URL darkPrefsUrl = new URL(
                        "platform:/plugin/com.privavik.eclipse.theming.css/css/include/prefs-light.css");
                try (InputStream is = darkPrefsUrl.openStream()) {
                    readExistingPreferences(
                            new BufferedReader(
                                    new InputStreamReader(is)),
                            preferences, null);
                }
            }      
            
            
            // Read last of the stylesheets, so the shared values override both the dark or light
            // file and the contributed stylesheets.
            URL sharedPrefsUrl = new URL(
                    "devstyle://css/include/prefs-shared.css" + queryString);
            try (InputStream is = sharedPrefsUrl.openStream()) {
                readExistingPreferences(
                        new BufferedReader(
                                new InputStreamReader(is)),
                        preferences, null);
            }

            Map<String, String> colorOverrides = null;
            // When the editor theme background is not applied, the current editor colors are
            // passed as overrides under the short names the color theme API takes, such as
            // "background" for "AbstractTextEditor.Color.Background"; keys missing from the table
            // are left out of the overrides.
            if (!applyEditorThemeBackground) {
                // keep the editor colors of the workbench theme instead of
                // those of the editor theme
                colorOverrides = new HashMap<String, String>();
                mapColor(preferences, "org-eclipse-ui-editors",
                        "occurrenceIndicationColor", colorOverrides,
                        "occurrenceIndication");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "AbstractTextEditor.Color.Background", colorOverrides,
                        "background");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "AbstractTextEditor.Color.SelectionForeground",
                        colorOverrides, "selectionForeground");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "AbstractTextEditor.Color.SelectionBackground",
                        colorOverrides, "selectionBackground");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "currentLineColor", colorOverrides, "currentLine");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "writeOccurrenceIndicationColor", colorOverrides,
                        "writeOccurrenceIndication");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "filteredSearchResultIndicationColor", colorOverrides,
                        "filteredSearchResultIndication");
                mapColor(preferences, "org-eclipse-ui-editors",
                        "searchResultIndicationColor", colorOverrides,
                        "searchResultIndicationColor");
            }

            // The editor theme writes its colors into the same table through the preference-store
            // wrapper, with the overrides applied; when overrides is null the editor theme values
            // are used as they are.
            if (useEditorTheme) {
                ColorThemeAPI.getInstance().calculateTheme(targetTheme,
                        new ECTPreferenceStoreImpl(preferences), colorOverrides);
            }

        } catch (Exception e) {
            ThemingActivator.getDefault().log(e);
        }
        this.preferences = preferences;
    }

    /**
     * Copies one value into the overrides under a new name; a missing node or key adds nothing
     * rather than a null entry.
     */
    private void mapColor(Map<String, Map<String, String>> preferences,
            String plugin, String sourceKey, Map<String, String> colorOverrides,
            String targetKey) {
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

    /**
     * Retrieve the preference for the given node/key
     */
    public String getPreference(String node, String key, String defaultVal) {
        // The workspace instance value wins only when editor colors are not forced, the key is not
        // the editor background or foreground, and the value was not set by a CSS theme; values
        // listed as overridden by the CSS helper come from a theme, so the calculated value is
        // used for them instead.
        if (hasWorkspace) {
            if (!forceEditorColors && !"AbstractTextEditor.Color.Background".equals(key) &&
                    !"AbstractTextEditor.Color.Foreground".equals(key)) {
                IEclipsePreferences nodePref = InstanceScope.INSTANCE.getNode(node);
                String val = nodePref.get(key, null);
                if (val != null) {
                    List<String> overridden = EclipsePreferencesHelper.getOverriddenPropertyNames(nodePref);
                    if (overridden == null || !overridden.contains(key)) {
                        return val;
                    }
                }
            }
        }

        // Callers pass dotted node ids, which are converted here to the hyphenated form used in
        // the table.
        Map<String, String> nodeMap = preferences.get(node.replace('.', '-'));
        if (nodeMap != null) {
            String val = nodeMap.get(key);
            if (val != null) {
                return val;
            }
        }
        
        
        // Without a workspace the bundled defaults provider answers and defaultVal is not used.
        if (hasWorkspace) {
            return DefaultScope.INSTANCE.getNode(node).get(key, defaultVal);
        } else {
            return BundledDefaultsProvider.getInstance().getValue(node, key);
        }
    }

    /**
     * Converts a CSS color through the workbench theme and stores it as "red,green,blue", the same
     * comma-separated form that the inverted colors use.
     */
    private void convertAndSetPreference(Map<String, String> editorPrefs,
            String key, String toConvert) {
        RGB convertedRGB = ConvertCSS.getConvertedRGB(toConvert,
                workbenchTheme);
        String colorValue = new StringBuffer().append(convertedRGB.red)
                .append(",").append(convertedRGB.green).append(",")
                .append(convertedRGB.blue).toString();
        editorPrefs.put(key, colorValue);
    }

    

    /**
     * Replaces any existing workbench node with a new one that holds only inverted
     * "org.eclipse.ui.themes" color definitions.
     */
    private void invertColorsFromDefinitions(
            Map<String, Map<String, String>> preferences) throws IOException {
        Map<String, String> eclipseUIPreferences = new TreeMap<String, String>();
        preferences.put("org-eclipse-ui-workbench", eclipseUIPreferences);

        IConfigurationElement confElements[] = Platform.getExtensionRegistry()
                .getConfigurationElementsFor("org.eclipse.ui.themes");

        for (IConfigurationElement nextElement : confElements) {
            if ("colorDefinition".equals(nextElement.getName())) {
                String id = nextElement.getAttribute("id");
                // When several definitions share an id, the first one found is kept.
                if (id == null || eclipseUIPreferences.containsKey(id)) {
                    continue;
                }
                // read out color values
                String rgbString = nextElement.getAttribute("value");
                if (rgbString == null || rgbString.isEmpty()) {
                    continue;
                }
                // Values that are not three comma-separated integers, such as references to other
                // definitions, give null and are skipped.
                Color originalColor = getColorFromString(rgbString);
                if (originalColor == null) {
                    continue;
                }
                // compute complementary color
                Color inversedColor = getComplementaryColor(originalColor);
                // set inversed colors
                StringBuffer buf = new StringBuffer();
                buf.append(inversedColor.getRed());
                buf.append(',');
                buf.append(inversedColor.getGreen());
                buf.append(',');
                buf.append(inversedColor.getBlue());
                eclipseUIPreferences.put(id, buf.toString());
            }
        }
    }

    /**
     * Reads the first three comma-separated integers and ignores any further tokens; fewer than
     * three tokens or a non-number gives null.
     */
    private Color getColorFromString(String rgbString) {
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
     * Computes the color with inverted brightness.
     */
    public static Color getComplementaryColor(Color originalColor) {
        // get existing colors
        int[] inverted = invert(new int[] { originalColor.getRed(),
                originalColor.getGreen(), originalColor.getBlue() });
        return new Color(inverted[0], inverted[1], inverted[2]);
    }

    /**
     * Keeps the ratio between the channels but moves the total brightness to its mirror, 765 minus
     * the sum. For {200,100,50} the sum is 350 and the target 415, so the scale is 1.1857 and the
     * result, truncated, is {237,118,59}.
     */
    public static int[] invert(int[] source) {
        int brightness1 = source[0] + source[1] + source[2];
        int brightness2 = 255 * 3 - brightness1;
        // The two extremes are handled first, because a sum of zero would divide by zero and a
        // target of zero would give black anyway.
        if (brightness1 == 0 /* complete black */) {
            return new int[] {255, 255, 255};
        } else  if (brightness2 == 0 /* complete white */) {
            return new int[3];
        }
        
        double brightnessScale = (double) brightness2 / (double) brightness1;
        int[] dest = new int[3];
        int[] extraIndex = new int[] { -1, -1 };
        int extraRollover = 0;
        // Channels pushed past 255 are clamped, and the excess is collected in extraRollover so
        // that it can be handed to the other channels.
        for(int i=0; i<3; i++) {
            dest[i] = (int)(source[i] * brightnessScale);
            if (dest[i]<0 || dest[i] > 255) {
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
        
        // When two channels were clamped, the whole excess goes to the one channel left: indices 1
        // and 2 give to 0, indices 0 and 1 give to 2, and indices 0 and 2 give to 1.
        if (extraIndex[1] != -1) {
            if (extraIndex[0] == 1) {
                dest[0] += extraRollover;
            } else if (extraIndex[1] == 1) {
                dest[2] += extraRollover;
            } else {
                dest[1] += extraRollover;
            }
        } else if (extraIndex[0] != -1) {
            int otherTotal = 0;
            for(int i=0; i<3; i++) {
                if (i != extraIndex[0]) {
                    otherTotal += dest[i];
                }
            }
            for(int i=0; i<3; i++) {
                if (i != extraIndex[0]) {
                    if (otherTotal > 0) {
                        dest[i] += (int) (extraRollover * ((double)dest[i] / (double) otherTotal));
                    } else {
                        // If both other channels are zero, the excess is split evenly between
                        // them.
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

    /**
     * Lines of the form IEclipsePreferences#node { 'key=value' } are merged into preferences, with
     * later values replacing earlier ones; every other line is collected as leftover CSS. When
     * read is non-null it also records which keys each node block set, but every call here passes
     * null.
     */
    private String readExistingPreferences(BufferedReader br,
            Map<String, Map<String, String>> preferences,
            Map<String, Set<String>> read) throws IOException {
        // read existing preferences
        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);

        boolean hasOtherContent = false;
        Map<String, String> reading = null;
        Set<String> keys = null;
        for (String line; (line = br.readLine()) != null;) {
            line = line.trim();
            if (line.startsWith("IEclipsePreferences#")) {
                String key = line.substring("IEclipsePreferences#".length());

                // The node name ends at the first space or colon, so
                // "IEclipsePreferences#org-eclipse-ui-editors:org-eclipse-ui {" gives
                // "org-eclipse-ui-editors".
                int loc = key.indexOf(' ');
                if (loc > 0) {
                    key = key.substring(0, loc).trim();
                }
                loc = key.indexOf(':');
                if (loc > 0) {
                    key = key.substring(0, loc).trim();
                }

                // A node already in the table is reused, so entries from earlier stylesheets are
                // kept unless the same key appears again.
                reading = preferences.get(key);
                if (reading == null) {
                    reading = new TreeMap<String, String>();
                    preferences.put(key, reading);
                }
                if (read != null) {
                    keys = new HashSet<String>();
                    read.put(key, keys);
                }
            } else if (reading != null && line.length() >= 1) {
                char c = line.charAt(0);
                // A closing brace ends the block; lines after it are treated as leftover CSS until
                // the next IEclipsePreferences selector.
                if (c == '}') {
                    reading = null;
                    keys = null;
                }
                if (c == '\'') {
                    int equalsIndex = line.indexOf('=');
                    if (equalsIndex > 0) {
                        String key = line.substring(1, equalsIndex);
                        reading.put(key, getValue(line, equalsIndex));
                        if (keys != null) {
                            keys.add(key);
                        }
                    }
                }
            } else {
                // Empty lines inside a block also reach this branch and are written as leftover
                // CSS.
                out.println(line);
                if (!hasOtherContent) {
                    hasOtherContent = line.indexOf('{') > 0;
                }
            }
        }
        // The leftover text is returned only if one of its lines has a '{' after the first
        // character, which marks a rule with a selector; otherwise null is returned.
        if (hasOtherContent) {
            out.flush();
            return sw.toString();
        } else {
            return null;
        }
    }

    /**
     * For 'foo=1,2,3' the equals sign is at 4, the closing quote is found at 9, and the value is
     * "1,2,3". The search starts two characters after the equals sign, so the value always keeps
     * at least one character before a closing quote. If no closing quote is found, the last
     * character of the line is dropped instead.
     */
    public String getValue(String line, int equalsIndex) {
        int loc = line.indexOf('\'', equalsIndex + 2);
        if (loc > 0) {
            return line.substring(equalsIndex + 1, loc);
        } else {
            return line.substring(equalsIndex + 1, line.length() - 1);
        }
    }

    /**
     * Returns the field itself, so changes made by the caller show up in later getPreference
     * results.
     */
    public Map<String, Map<String, String>> getAllPreferences() {
        return this.preferences;
    }
}
