/*
 * Lazily builds one shared set of SWT colors and fonts, derived from the workbench theme's dialog
 * font, and hands them out or applies them to controls. Every setter and getter calls init first,
 * so the first call of any of them creates the resources, and later calls return at once. If the
 * system property "always.init" is set, every call rebuilds all of them instead. All state is
 * static and shared by every caller. Init reads the workbench theme and the active shell, so it
 * needs a running workbench with an active shell.
 */
package com.privavik.eclipse.webclipse.slack.ui;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class AdaptStyle {
    private static Color white;
    
    private static Color gray;

    private static Color red;
    
    private static Color darkRed;

    private static int defaultFontSize;

    private static boolean initialized = false;

    private static Font headerFont;
    
    private static Font boldFont;
    
    private static Font italicFont;
    
    private static Font monospaceFont;
    
    private static Font bigFont;
    
    private static Font normalFont;
    
    /**
     * Boolean.getBoolean is true only when the system property "always.init" exists and equals
     * "true", ignoring case; otherwise init runs once per class load.
     */
    private static final Boolean alwaysInit = Boolean.getBoolean("always.init");
    
    
    /**
     * Derives every font from the base font's height. With a base height of 12, the header is bold
     * at 18 (12 × 1.5), the big font is 16 (16.8 truncated by the int cast), the normal font is
     * 12, and the monospace font is 13 (13.8 truncated).
     */
    public static void init(){
        if(initialized && !alwaysInit){
            return;
        }
        FontRegistry registry = PlatformUI.getWorkbench()
                .getThemeManager().getCurrentTheme().getFontRegistry();

        Font font = registry.get("org.eclipse.jface.dialogfont");
        if (font == null) {
            // fall back to the active shell's font when the dialog font is not registered
            font = PlatformUIUtil.getActiveShell().getFont();
        }
        // Only the first FontData entry is read; its height in points is the base for every
        // derived size below.
        defaultFontSize = font.getFontData()[0].getHeight();
        
        // The colors and fonts are bound to the active shell's display, so they are only valid on
        // that display.
        Display display = PlatformUIUtil.getActiveShell().getDisplay();
        white = new Color(display, 255, 255, 255);
        red = new Color(display, 255, 0, 0);
        darkRed = new Color(display, 120, 0, 0);
        gray = new Color(display, 110, 110, 110);
        initialized = true;
        
        FontDescriptor headerDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.BOLD).setHeight((int)(defaultFontSize*1.5));
        headerFont = headerDescriptor.createFont(display);

        FontDescriptor boldDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.BOLD);
        boldFont = boldDescriptor.createFont(display);

        FontDescriptor italicDescriptor = FontDescriptor.createFrom(font).setStyle(SWT.ITALIC);
        italicFont = italicDescriptor.createFont(display);

        FontDescriptor bigDescriptor = FontDescriptor.createFrom(font).setHeight((int)(defaultFontSize*1.4));
        bigFont = bigDescriptor.createFont(display);

        FontDescriptor normalDescriptor = FontDescriptor.createFrom(font).setHeight(defaultFontSize);
        normalFont = normalDescriptor.createFont(display);
        
        // Unlike the other fonts, this one is not copied from the theme font; it names the
        // "Courier" family directly and keeps only the scaled height.
        monospaceFont = new Font(display, "Courier", (int)(defaultFontSize*1.15), SWT.NORMAL);
    }

    public static void setBackground(Control control){
        init();
        control.setBackground(white);
    }

    /**
     * Besides the font, the header style also sets a gray foreground.
     */
    public static void setHeaderFont(Control control, Shell shell){
        init();
        control.setFont(headerFont);
        control.setForeground(gray);
    }

    public static void setBoldFont(Control control, Shell shell){
        init();
        control.setFont(boldFont);
    }

    public static void setItalicFont(Control control, Shell shell){
        init();
        control.setFont(italicFont);
    }

    public static void setNormalFontSize(Control control, Shell shell){
        init();
        control.setFont(normalFont);
    }

    public static void setRedFont(Control control){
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
     * Because init runs first, this returns true once init has completed without throwing.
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
