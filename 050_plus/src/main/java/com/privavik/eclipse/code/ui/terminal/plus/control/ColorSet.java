/*
 * Stores a terminal palette as color strings and turns each string into an SWT Color on the
 * default display only when first asked, caching it for later calls. dispose releases the cached
 * colors and, when the cache is non-empty, the selection color.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control;

import com.privavik.eclipse.code.ui.preferences.ColorHelper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorSet {

    private final String foreground;
    private final String background;
    private final String cursor;
    private final String cursorAccent;
    private final Color selection;
    private final String[] ansi;

    /**
     * Cache keyed by the exact string passed to getColor, so "#ffffff" and "#FFFFFF" would get
     * separate Color objects.
     */
    private final Map<String, Color> colors;

    public ColorSet(String foreground, String background, String cursor, String cursorAccent,
                    Color selection, String[] ansi) {
        this.foreground = foreground;
        this.background = background;
        this.cursor = cursor;
        this.cursorAccent = cursorAccent;
        this.selection = selection;
        this.ansi = ansi;

        this.colors = new HashMap<String, Color>();
    }

    public String getForeground() {
        return this.foreground;
    }

    public String getBackground() {
        return this.background;
    }

    public String getCursor() {
        return this.cursor;
    }

    public String getCursorAccent() {
        return this.cursorAccent;
    }

    public Color getSelection() {
        return this.selection;
    }

    public String[] getAnsi() {
        return this.ansi;
    }

    public void dispose() {
        if (!colors.isEmpty()) {
            for (String next : colors.keySet()) {
                colors.get(next).dispose();
            }
            // The selection color is created by the caller but freed here, and only when at least
            // one color has been cached.
            this.selection.dispose();
        }
    }

    /**
     * Returns the cached Color for rgbString, or parses it with ColorHelper, creates it and caches
     * it; repeated calls with the same string return the same instance, so callers should leave
     * its disposal to dispose.
     */
    public Color getColor(String rgbString) {
        if (this.colors.get(rgbString) != null) {
            return this.colors.get(rgbString);
        }
        RGB rgb = ColorHelper.toRGB(rgbString);
        Color color = new Color(Display.getDefault(), rgb);
        this.colors.put(rgbString, color);
        return color;
    }
}
