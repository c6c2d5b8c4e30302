/*
 * Supplies two fixed colors through the shared JFace color registry, each under its own key. Each
 * getter registers its RGB value on first use, or again once the stored color is disposed, then
 * returns the registry's instance so callers share it.
 */
package com.privavik.eclipse.tutorial.ui.util;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Contains colors for Eclipse Dark Theme
 */
public class EclipseDarkColors {
    private static String HYPERLINK_COLOR = "codemix.hyperlink.color";
    private static String TEXT_COLOR = "codemix.text.color";

    public static Color getHyperLinkColor() {
        Color hyperLinkColor = JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
        // A disposed color can no longer be drawn with, so the key is re-registered from the same
        // RGB to get a fresh one.
        if (hyperLinkColor == null || hyperLinkColor.isDisposed()) {
            JFaceResources.getColorRegistry().put(HYPERLINK_COLOR, new RGB(111, 197, 238));
            return JFaceResources.getColorRegistry().get(HYPERLINK_COLOR);
        }
        return hyperLinkColor;
    }

    public static Color getTextColor() {
        Color textColor = JFaceResources.getColorRegistry().get(TEXT_COLOR);
        if (textColor == null || textColor.isDisposed()) {
            JFaceResources.getColorRegistry().put(TEXT_COLOR, new RGB(205, 205, 205));
            return JFaceResources.getColorRegistry().get(TEXT_COLOR);
        }
        return textColor;
    }

}
