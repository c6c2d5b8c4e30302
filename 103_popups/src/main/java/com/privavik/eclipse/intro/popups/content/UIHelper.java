/*
 * Lazily creates and caches fonts derived from the current theme's dialog font. getDialogFont
 * rescales that font so a reference sentence measures about 340 pixels wide. Every other getter
 * derives a scaled or restyled variant of the result. Each getter builds its font on first call
 * and returns the same instance afterwards.
 */
package com.privavik.eclipse.intro.popups.content;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class UIHelper {

    private Font fontHeader;
    private Font fontDialog;
    private Font fontDialogItalics;
    private Font fontTitle;
    private Font smallFont;
    private Font boldFont;
    private Shell dialog;
    private Font fontPopupLink;
    private Font popupHeaderFont;

    public UIHelper(Shell shell) {
        dialog = shell;
    }

    public Font getTitleFont() {
        if (fontTitle == null) {
            // Twice the dialog font height, in plain style.
            fontTitle = size(getDialogFont(), 2, SWT.NONE);
        }
        return fontTitle;
    }

    public Font getHeaderFont() {
        if (fontHeader == null) {
            fontHeader = size(getDialogFont(), 1, SWT.BOLD);
        }
        return fontHeader;
    }

    public Font getPopupLinkFont() {
        if (fontPopupLink == null) {
            // Heights are truncated: a 12-point base gives (int) 13.92 = 13.
            fontPopupLink = size(getDialogFont(), 1.16, SWT.NONE);
        }
        return fontPopupLink;
    }

    public Font getPopupHeaderFont() {
        if (popupHeaderFont == null) {
            popupHeaderFont = size(getDialogFont(), 1.16, SWT.BOLD);
        }
        return popupHeaderFont;
    }

    public Font getSmallFont() {
        if (smallFont == null) {
            // A 9-point base gives (int) 8.28 = 8.
            smallFont = size(getDialogFont(), 0.92, SWT.NONE);
        }
        return smallFont;
    }

    public Font getBoldDialogFont() {
        if (boldFont == null) {
            boldFont = size(getDialogFont(), 1, SWT.BOLD);
        }
        return boldFont;
    }

    public Font getDialogItalics() {
        if (fontDialogItalics == null) {
            fontDialogItalics = size(getDialogFont(), 1, SWT.ITALIC);
        }
        return fontDialogItalics;
    }

    public Font getDialogFont() {
        if (fontDialog == null) {
            Font f = getFont(org.eclipse.jface.resource.JFaceResources.DIALOG_FONT);
            GC gc = new GC(dialog);
            gc.setFont(f);
            // Factor that brings the reference sentence to 340 pixels: a 400-pixel measurement
            // gives 0.85, turning 10 points into (int) 8.5 = 8.
            float scaling = 340.0f / gc.textExtent("We're excited to have you try out the CodeMix Technical").x;
            gc.dispose();

            // This two-argument form keeps the base font's own style.
            fontDialog = size(f, scaling);
        }
        return fontDialog;
    }

    private Font size(Font font, double scale) {
        // Only the first FontData entry is used for name, height and style.
        FontData fd = font.getFontData()[0];
        return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), fd.getStyle());
    }

    private Font size(Font font, double scale, int style) {
        FontData fd = font.getFontData()[0];
        // The given style replaces the original one rather than adding to it.
        return new Font(font.getDevice(), fd.getName(), (int) (fd.getHeight() * scale), style);
    }

    protected Font getFont(String id) {
        // Looks up the font by id in the current workbench theme's font registry.
        return PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getFontRegistry().get(id);
    }

}
