/*
 * Keeps the dialog colors in one ColorRegistry on the default display, created once through the
 * synchronized getInstance. The constructor registers fixed RGB values under the string keys
 * declared here. The background, tab, table and label keys get one of three palettes chosen by the
 * current product, while the other keys are shared. Callers fetch colors by key, or by any RGB,
 * which is registered on first use and reused afterwards.
 */
package com.privavik.eclipse.startup.dialogs.custom;

import com.privavik.eclipse.code.core.common.PrivavikProduct;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorProvider {

    public static final String LIGHT_BLUE = "LIGHT_BLUE";
    public static final String BLUE = "BLUE";

    public static final String BACKGROUND = "BACKGROUND";
    public static final String UNSELECTED_TAB_BG = "UNSELECTED_TAB_BG";
    public static final String SELECTED_TAB_BG = "SELECTED_TAB_BG";
    public static final String HOVER_TAB_BG = "HOVER_TAB_BG";

    public static final String WHITE_FG = "WHITE_FG";
    public static final String GRAY_FG = "GRAY_FG";
    public static final String DARK_GRAY_FG = "DARK_GRAY_FG";
    public static final String WIZ_IMAGE_HOVER = "WIZ_IMAGE_HOVER";

    public static final String ORANGE = "ORANGE";
    public static final String PAGE_NAME = "PAGE_NAME";
    public static final String DASH_LINE = "DASH_LINE";
    public static final String DEVSTYLE_LABEL = "DEVSTYLE_LABEL";
    public static final String BLACK = "BLACK";
    public static final String GREEN = "GREEN";
    public static final String RED = "RED";
    public static final String BROWN = "BROWN";
    public static final String ERROR = "ERROR";
    public static final String YELLOW = "YELLOW";

    public static final String TABLE_BACKGROUND = "TABLE_BACKGROUND";

    public static final String TABLE_HEADER_BACKGROUND = "TABLE_HEADER_BACKGROUND";

    public static final String SELECTED_THEME_DARK = "SELECTED_THEME_DARK";
    public static final String SELECTED_THEME_LIGHT = "SELECTED_THEME_LIGHT";

    /**
     * Created lazily by getInstance; the public constructor still allows separate instances, each
     * with its own registry.
     */
    private static ColorProvider instance;
    /**
     * The registry allocates each Color on the default display the first time its key is read.
     */
    private ColorRegistry colorRegistry = new ColorRegistry(Display.getDefault());

    public static synchronized ColorProvider getInstance() {
        if (instance == null) {
            instance = new ColorProvider();
        }
        return instance;
    }

    /**
     * Every key constant declared above receives a value here, so getColor with one of those
     * constants finds an entry.
     */
    public ColorProvider() {
        colorRegistry.put(LIGHT_BLUE, new RGB(159, 197, 232));
        colorRegistry.put(BLUE, new RGB(109, 158, 235));
        // Three palettes cover the product-specific keys: one for this product constant, one for
        // the other named product only when it runs standalone, and a grey one for all other
        // cases.
        if (PrivavikProduct.getCurrentProduct() == PrivavikProduct.MYECLIPSE) {
            colorRegistry.put(BACKGROUND, new RGB(9, 42, 71));
            colorRegistry.put(UNSELECTED_TAB_BG, new RGB(0, 0, 0));
            colorRegistry.put(SELECTED_TAB_BG, new RGB(7, 35, 60));
            colorRegistry.put(HOVER_TAB_BG, new RGB(32, 60, 87));
            colorRegistry.put(DEVSTYLE_LABEL, new RGB(255, 255, 255));
            colorRegistry.put(TABLE_BACKGROUND, new RGB(8, 39, 67));
            colorRegistry.put(TABLE_HEADER_BACKGROUND, new RGB(9, 50, 85));
        } else {
            if (PrivavikProduct.isStandaloneIDE()
                    && PrivavikProduct.getCurrentProduct() == PrivavikProduct.ANGULAR_IDE) {
                colorRegistry.put(BACKGROUND, new RGB(70, 0, 16));
                colorRegistry.put(UNSELECTED_TAB_BG, new RGB(0, 0, 0));
                colorRegistry.put(SELECTED_TAB_BG, new RGB(58, 0, 13));
                colorRegistry.put(HOVER_TAB_BG, new RGB(87, 0, 20));
                colorRegistry.put(DEVSTYLE_LABEL, new RGB(255, 255, 255));
                colorRegistry.put(TABLE_BACKGROUND, new RGB(67, 0, 15));
                colorRegistry.put(TABLE_HEADER_BACKGROUND, new RGB(85, 0, 17));
            } else {
                colorRegistry.put(BACKGROUND, new RGB(67, 67, 67));
                colorRegistry.put(UNSELECTED_TAB_BG, new RGB(0, 0, 0));
                colorRegistry.put(SELECTED_TAB_BG, new RGB(53, 53, 53));
                colorRegistry.put(HOVER_TAB_BG, new RGB(73, 73, 73));
                colorRegistry.put(DEVSTYLE_LABEL, new RGB(102, 102, 102));
                colorRegistry.put(TABLE_BACKGROUND, new RGB(67, 67, 67));
                colorRegistry.put(TABLE_HEADER_BACKGROUND, new RGB(85, 85, 85));
            }
        }
        colorRegistry.put(PAGE_NAME, new RGB(190, 190, 190));
        colorRegistry.put(DASH_LINE, new RGB(96, 96, 96));
        colorRegistry.put(ERROR, new RGB(244, 113, 116));
        // On Linux WHITE_FG is one step below pure white in the blue channel; every other OS gets
        // 255, 255, 255.
        if (("linux").equals(Platform.getOS())) {
            colorRegistry.put(WHITE_FG, new RGB(255, 255, 254));
        }
        else {
            colorRegistry.put(WHITE_FG, new RGB(255, 255, 255));
        }
        colorRegistry.put(GRAY_FG, new RGB(183, 183, 183));
        colorRegistry.put(DARK_GRAY_FG, new RGB(155, 155, 155));
        colorRegistry.put(ORANGE, new RGB(255, 87, 34));
        colorRegistry.put(RED, new RGB(215, 0, 0));
        colorRegistry.put(BROWN, new RGB(117, 82, 50));
        colorRegistry.put(WIZ_IMAGE_HOVER, new RGB(255, 255, 0));
        colorRegistry.put(BLACK, new RGB(0, 0, 0));
        colorRegistry.put(GREEN, new RGB(35, 200, 46));
        colorRegistry.put(YELLOW, new RGB(255, 212, 0));
        colorRegistry.put(SELECTED_THEME_DARK, new RGB(0, 122, 243));
        colorRegistry.put(SELECTED_THEME_LIGHT, new RGB(0, 102, 204));
    }

    public Color getColor(String colorId) {
        // Returns null for a key that was never registered.
        return colorRegistry.get(colorId);
    }

    /**
     * The RGB's text form, for example "RGB {10, 20, 30}", serves as the registry key, so equal
     * RGB values share one Color; the key constants above never take that form.
     */
    public Color getColor(RGB rgb) {
        String name = rgb.toString();
        Color result = colorRegistry.get(name);
        if (result == null) {
            colorRegistry.put(name, rgb);
            result = colorRegistry.get(name);
        }
        return result;
    }
}
