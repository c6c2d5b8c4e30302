/*
 * Lazily builds one shared set of fonts and system colors, derived from the workbench dialog font,
 * the first time any of them is used. Static setters apply them to a control and getters return
 * them. Every public method other than init calls init first; init does its work once and
 * afterwards returns at once because initialized is set. The state lives in plain static fields
 * with no locking, and init needs a running workbench with an active shell.
 */
package com.privavik.eclipse.theming.ui.welcome;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public final class AdaptStyle {

    /**
     * Holds the display's widget foreground color, not a fixed white; it and the other colors come
     * from getSystemColor and belong to the display.
     */
    private static Color white;
    private static Color blue;
    private static Color gray;

    private static Color red;

    private static Color darkRed;

    /**
     * Height in points of the base font's first FontData; every derived size below is a truncated
     * multiple of it.
     */
    private static int defaultFontSize;

    private static boolean initialized = false;

    private static Font headerFont;

    private static Font titleFont;

    private static Font boldFont;

    private static Font italicFont;

    private static Font monospaceFont;

    private static Font bigFont;

    private static Font normalFont;

    public static void init() {
        if (initialized) {
            return;
        }
        // Takes the dialog font from the current theme's font registry, and uses the active
        // shell's font if the registry has none.
        FontRegistry registry = PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry();
        Font font = registry.get(JFaceResources.DIALOG_FONT);
        if (font == null) {
            font = PlatformUIUtil.getActiveShell().getFont();
        }
        defaultFontSize = font.getFontData()[0].getHeight();
        Display display = PlatformUIUtil.getActiveShell().getDisplay();
        white = display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
        red = display.getSystemColor(SWT.COLOR_RED);
        darkRed = display.getSystemColor(SWT.COLOR_DARK_RED);
        gray = display.getSystemColor(SWT.COLOR_GRAY);
        blue = display.getSystemColor(SWT.COLOR_BLUE);
        initialized = true;

        // With a 10-point base font the header is 15 points, the title 18, the big font 14 and the
        // monospace font 11 (11.5 truncated), while bold, italic and normal stay at 10.
        FontDescriptor headerDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.BOLD)
                .setHeight((int) (defaultFontSize * 1.5));
        headerFont = headerDescriptor.createFont(display);

        FontDescriptor titleDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.BOLD)
                .setHeight((int) (defaultFontSize * 1.8));
        titleFont = titleDescriptor.createFont(display);

        FontDescriptor boldDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.BOLD);
        boldFont = boldDescriptor.createFont(display);

        FontDescriptor italicDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.ITALIC);
        italicFont = italicDescriptor.createFont(display);

        FontDescriptor bigDescriptor = FontDescriptor.createFrom(font).setHeight((int) (defaultFontSize * 1.4));
        bigFont = bigDescriptor.createFont(display);

        FontDescriptor normalDescriptor = FontDescriptor.createFrom(font).setHeight(defaultFontSize);
        normalFont = normalDescriptor.createFont(display);

        // Unlike the other fonts, this one uses a fixed family name rather than being derived from
        // the base font.
        monospaceFont = new Font(display, "Courier", (int) (defaultFontSize * 1.15), SWT.NORMAL);

    }

    public static void setHeaderFont(Control control) {
        init();
        control.setFont(headerFont);
        control.setForeground(white);
    }

    public static void setBlueHeaderFont(Control control) {
        init();
        control.setFont(headerFont);
        control.setForeground(blue);
    }

    public static void setTitleFont(Control control) {
        init();
        control.setFont(titleFont);
        control.setForeground(white);
    }

    public static void setNormalFont(Control control) {
        init();
        control.setFont(normalFont);
        control.setForeground(white);
    }

    public static void setBlueTitleFont(Control control) {
        init();
        control.setFont(titleFont);
        control.setForeground(blue);
    }


    public static void setBoldFont(Control control) {
        init();
        control.setFont(boldFont);
    }

    public static void setItalicFont(Control control) {
        init();
        control.setFont(italicFont);
    }

    /**
     * Applies the same font as setNormalFont but leaves the foreground color unchanged.
     */
    public static void setNormalFontSize(Control control) {
        init();
        control.setFont(normalFont);
    }

    /**
     * Changes only the foreground color; the control's font stays as it is.
     */
    public static void setRedFont(Control control) {
        init();
        control.setForeground(red);
    }

    public static Color getWhite() {
        init();
        return white;
    }

    public static Color getRed() {
        init();
        return red;
    }

    public static int getDefaultFontSize() {
        init();
        return defaultFontSize;
    }

    /**
     * Because init runs first, this reports true once init has completed.
     */
    public static boolean isInitialized() {
        init();
        return initialized;
    }

    public static Font getHeaderFont() {
        init();
        return headerFont;
    }

    public static Font getBoldFont() {
        init();
        return boldFont;
    }

    public static Font getItalicFont() {
        init();
        return italicFont;
    }

    public static Font getBigFont() {
        init();
        return bigFont;
    }

    public static Font getNormalFont() {
        init();
        return normalFont;
    }

    public static Font getMonospaceFont() {
        init();
        return monospaceFont;
    }

    public static Color getDarkRed() {
        init();
        return darkRed;
    }

}
