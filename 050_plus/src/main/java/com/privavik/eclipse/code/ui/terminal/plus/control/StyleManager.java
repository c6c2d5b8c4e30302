/*
 * Builds the terminal's colors and font metrics from preferences and the JFace font registry.
 * initColorSet reads sixteen ANSI colors plus foreground and background from the plugin preference
 * store, expands them into a 256-entry palette and wraps the result in a ColorSet, which creates
 * SWT colors on demand. updateFont picks a registered font and measures a sample string to get the
 * character cell size. The constructor runs both once, and dispose releases the ColorSet's colors.
 */
package com.privavik.eclipse.code.ui.terminal.plus.control;

import com.privavik.eclipse.code.ui.preferences.ColorHelper;
import com.privavik.eclipse.code.ui.terminal.plus.internal.TerminalPlusPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.RGBA;
import org.eclipse.swt.widgets.Display;

public class StyleManager {



    // Sample text used to measure the average character cell width
    protected final String FACTOR_STRING ="qwertyuiopQWERTYUIOP1234567890!@#$%^&*()0[]"
               +              "<>?qwertyuiopQWERTYUIOP1234567890!@#$%^&*()0[]"
               +               "<>?qwertyuiopQWERTYUIOP1234567890!@#$%^&*()0[]";

    /**
     * Font registry key in use; updateFont overwrites it with the requested key, or with the text
     * font key when the registry has no entry for it.
     */
    private String styleFontName = "terminal.views.view.font.definition";
    private ColorSet colors;
    private float cellWidth;
    private int cellHeight;

    public StyleManager() {
        initColorSet();
        updateFont();
    }

    public void initColorSet() {
        final IPreferenceStore prefs = TerminalPlusPlugin
                .getDefault().getPreferenceStore();

        // Exactly sixteen enum constants are flagged ansi, so index ends at 16 and fills every
        // slot in declaration order.
        String[] ansiColors = new String[16];
        int index = 0;
        for (final TerminalANSIColor next : TerminalANSIColor.values()) {
                 if (next.isAnsi()) {
                     String val = prefs.getString(next.name());
                     // A missing or blank preference falls back to the enum's default, so clearing
                     // a preference restores the built-in color.
                     if (val == null || val.trim().isEmpty()) {
                         val = next.getColor();
                     }
                     ansiColors[index++] = val;
                 }
        }

        String foreground = (prefs.getString(TerminalANSIColor.FOREGROUND.name()) != null &&
                             !prefs.getString(TerminalANSIColor.FOREGROUND.name()).trim().isEmpty()
                                ? prefs.getString(TerminalANSIColor.FOREGROUND.name())
                                : TerminalANSIColor.FOREGROUND.getColor());

        String background = (prefs.getString(TerminalANSIColor.BACKGROUND.name()) != null &&
                            !prefs.getString(TerminalANSIColor.BACKGROUND.name()).trim().isEmpty()
                               ? prefs.getString(TerminalANSIColor.BACKGROUND.name())
                               : TerminalANSIColor.BACKGROUND.getColor());

        // The selection tint is the foreground's RGB with alpha 85 out of 255.
        RGB foregroundRGB = ColorHelper.toRGB(foreground);
        final Color selection = new Color(Display.getDefault(), new RGBA(foregroundRGB.red, foregroundRGB.green, foregroundRGB.blue, 85));

        // The cursor reuses the foreground string and the cursor accent reuses the background
        // string, so they share cached Color objects with those two.
        colors = new ColorSet(foreground, background, foreground, background, selection, generate256Colors(ansiColors));
    }

    public enum ColorStyle {
        FOREGROUND,
        BACKGROUND
    }

    public enum FontStyle {
        BOLD, UNDERLINED
    }

    public Color getColor(int index, ColorStyle style) {
        // Indices outside 0-255 fall back to the configured foreground or background; for example,
        // getColor(-1, BACKGROUND) yields the background color.
        if (index < 0 || index > 255) {
            switch (style) {
            case FOREGROUND:
                return colors.getColor(colors.getForeground());
            case BACKGROUND:
                return colors.getColor(colors.getBackground());
            }
        }

        return colors.getColor(colors.getAnsi()[index]);
    }

    public Color getCursorColor() {
        return colors.getColor(colors.getCursor());
    }

    public Color getCursorAccentColor() {
        return colors.getColor(colors.getCursorAccent());
    }

    public Color getBackgroundColor() {
        return colors.getColor(colors.getBackground());
    }

    public Color getForegroundColor() {
        return colors.getColor(colors.getForeground());
    }

    /**
     * Returns 256 strings: slots 0-15 copy the configured colors, slots 16-231 hold a 6x6x6 color
     * cube and slots 232-255 hold a gray ramp.
     */
    private String[] generate256Colors(String[] first16Colors) {
        List<String> colors = new ArrayList<>(Arrays.asList(Arrays.copyOf(first16Colors, first16Colors.length)));

        // colors: 16-231
        int[] levels = new int[] { 0, 95, 135, 175, 215, 255 };
        for (int i = 0; i < 216; i++) {
            // The base-6 digits of i choose the red, green and blue levels; for example, i = 40
            // gives levels 95, 0 and 215, which becomes "#5f00d7" at palette index 56.
            String r = toPaddedHex(levels[i / 36 % 6]);
            String g = toPaddedHex(levels[i / 6 % 6]);
            String b = toPaddedHex(levels[i % 6]);
            colors.add(MessageFormat.format("#{0}{1}{2}", r, g, b));
        }

        // colors: 232-255
        for (int i = 0; i < 24; i++) {
            // Grays step by 10 from 8, so i = 0 gives "#080808" at index 232 and i = 23 gives
            // "#eeeeee" at index 255.
            String c = toPaddedHex(8 + i * 10);
            colors.add(MessageFormat.format("#{0}{1}{2}", c, c, c));
        }

        return colors.toArray(new String[colors.size()]);
    }

    private String toPaddedHex(int c) {
        String s = Integer.toString(c, 16);
        // Integer.toString yields lowercase hex without padding, so 8 becomes "08"; inputs here
        // never exceed 255, which keeps the result at two digits.
        return s.length() < 2 ? '0' + s : s;
    }

    public void dispose() {
        this.colors.dispose();
    }

    public void updateFont() {
        updateFont(styleFontName);
    }

    /**
     * Uses the current thread's display, so it must be called on the UI thread; the measuring GC
     * is disposed before returning.
     */
    public void updateFont(String fontName) {
        Display d = Display.getCurrent();
        GC gc = new GC(d);
        if (JFaceResources.getFontRegistry().hasValueFor(fontName)) {
            styleFontName = fontName;
        } else {
            styleFontName = JFaceResources.TEXT_FONT;
        }
        gc.setFont(getFont());
        gc.setTextAntialias(SWT.ON);
        Point sampleText = gc.stringExtent(FACTOR_STRING);
        // Averaging over the 135-character sample keeps the fractional width; for example, an
        // extent of 945 pixels gives a cell width of 7.0.
        cellWidth = (float) sampleText.x / (float) FACTOR_STRING.length();
        cellHeight = sampleText.y;
        gc.dispose();
    }

    public Font getFont() {
        return JFaceResources.getFontRegistry().get(styleFontName);
    }

    public float getFontWidth() {
        return cellWidth;
    }

    public int getFontHeight() {
        return cellHeight;
    }

    /**
     * A null style returns the plain font; BOLD and UNDERLINED use the registry's bold and italic
     * derivations of the current font key.
     */
    public Font getFont(FontStyle style) {
        if (style == null) {
            return getFont();
        }
        switch (style) {
        case BOLD:
            return JFaceResources.getFontRegistry().getBold(styleFontName);
        case UNDERLINED:
            return JFaceResources.getFontRegistry().getItalic(styleFontName);
        default:
            return JFaceResources.getFontRegistry().get(styleFontName);
        }
    }
}
