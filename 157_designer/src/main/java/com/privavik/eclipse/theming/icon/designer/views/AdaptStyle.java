/*
 * Lazily builds one shared set of colors and fonts, derived from the current workbench theme's
 * dialog font, and applies them to SWT controls. Every public setter and getter calls init first,
 * so whichever is used first triggers creation. Later calls return at once unless the system
 * property always.init is "true", in which case every call builds the colors and fonts again. The
 * scaled fonts take their heights from the default font's height, so the first call must run where
 * the workbench and the display of the shell from PlatformUIUtil.getActiveShell are available.
 */
package com.privavik.eclipse.theming.icon.designer.views;

import com.privavik.eclipse.core.util.PlatformUIUtil;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public final class AdaptStyle {

    /**
     * Fixed RGB colors created by init on the active shell's display. Gray is the foreground used
     * for header text.
     */
    private static Color white;
    private static Color gray;
    private static Color red;
    private static Color darkRed;
    /**
     * Height in points of the first FontData entry of the default font. It is the base for every
     * scaled font below.
     */
    private static int defaultFontSize;
    /**
     * Set to true midway through init, after the colors exist and before the fonts are created.
     */
    private static boolean initialized = false;
    private static Font headerFont;
    private static Font boldFont;
    private static Font italicFont;
    private static Font monospaceFont;
    private static Font bigFont;
    private static Font normalFont;

    /**
     * Boolean.getBoolean is true only when the system property "always.init" equals "true",
     * ignoring case. It is read once, when the class loads.
     */
    private static final Boolean alwaysInit = Boolean.getBoolean( "always.init" );

    /**
     * Runs the full setup on the first call. After that it returns early, unless the always.init
     * property was set at class load.
     */
    public static void init() {
        // Do nothing if styles are initialized
        if( initialized && !alwaysInit )
            return;

        // Reads the font registry of the workbench's current theme, so the derived fonts follow
        // the theme's dialog font.
        FontRegistry fontRegistry = PlatformUI.getWorkbench()
                                              .getThemeManager()
                                              .getCurrentTheme()
                                              .getFontRegistry();
        // Get the "dialog font" as the default font
        Font defaultFont = fontRegistry.get( JFaceResources.DIALOG_FONT );

        // Falls back to the active shell's font when the theme registry has no dialog font.
        if( defaultFont == null ) {
            defaultFont = PlatformUIUtil.getActiveShell().getFont();
        }

        // Get the size of the default font
        defaultFontSize = defaultFont.getFontData()[0].getHeight();

        // Initialize the colors
        Display display = PlatformUIUtil.getActiveShell().getDisplay();
        // White 255/255/255, red 255/0/0, dark red 120/0/0 and gray 110/110/110, all on the same
        // display as the fonts.
        white = new Color( display, 255, 255, 255 );
        red = new Color( display, 255, 0, 0 );
        darkRed = new Color( display, 120, 0, 0 );
        gray = new Color( display, 110, 110, 110 );

        // Set "initialized" to true
        initialized = true;

        // Initialize the fonts
        FontDescriptor fontDescriptor1 = FontDescriptor.createFrom(
                defaultFont ).setStyle( SWT.BOLD ).setHeight(
                (int) ( defaultFontSize * 1.5 ) );
        // Bold at 1.5 times the default height, truncated by the int cast. For example, a default
        // of 9 gives 13.5, which becomes 13.
        headerFont = fontDescriptor1.createFont( display );

        FontDescriptor fontDescriptor2 = FontDescriptor.createFrom( defaultFont )
                                                        .setStyle( SWT.BOLD );
        // Bold with the default font's height unchanged.
        boldFont = fontDescriptor2.createFont( display );

        FontDescriptor fontDescriptor3 = FontDescriptor.createFrom( defaultFont )
                                                        .setStyle( SWT.ITALIC );
        italicFont = fontDescriptor3.createFont( display );

        FontDescriptor fontDescriptor4 = FontDescriptor.createFrom(
                defaultFont ).setHeight( (int) ( defaultFontSize * 1.4 ) );
        // Regular style at 1.4 times the height. For example, 9 gives 12.6, which becomes 12.
        bigFont = fontDescriptor4.createFont( display );

        FontDescriptor fontDescriptor5 = FontDescriptor.createFrom(
                defaultFont ).setHeight( defaultFontSize );
        // Keeps the default font's name and style at the default height, as a separate Font
        // instance.
        normalFont = fontDescriptor5.createFont( display );

        // Courier at 1.15 times the height. For example, 9 gives 10.35, which becomes 10.
        monospaceFont = new Font( display,
                                  "Courier",
                                  (int) ( defaultFontSize * 1.15 ),
                                  SWT.NORMAL );
    }

    public static void setBackground( Control control ) {
        init();
        // Gives the control the shared white as its background.
        control.setBackground( white );
    }

    public static void setHeaderFont( Control control, Shell shell ) {
        init();
        // Applies the bold enlarged header font and also switches the text color to gray.
        control.setFont( headerFont );
        control.setForeground( gray );
    }

    public static void setBoldFont( Control control, Shell shell ) {
        init();
        control.setFont( boldFont );
    }

    public static void setItalicFont( Control control, Shell shell ) {
        init();
        control.setFont( italicFont );
    }

    public static void setNormalFontSize( Control control, Shell shell ) {
        init();
        control.setFont( normalFont );
    }

    public static void setRedFont( Control control ) {
        init();
        // Changes only the foreground color; the control's font stays as it is.
        control.setForeground( red );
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

    public static boolean isInitialized() {
        // Because init runs first, this returns true once init has completed without throwing.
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
