/*
 * Image hyperlink that builds its own image from a web icon, colored for the current theme when it
 * is created. It owns and disposes every image it creates. When disabled for the first time, it
 * lazily builds a gray copy of the icon and writes it into the superclass's private disabled-image
 * field through reflection. On platforms other than Mac it also paints a focus rectangle, so
 * keyboard users can see which link has focus.
 */
package com.privavik.eclipse.inlinesearch.editor.findreplace;

import com.privavik.eclipse.core.util.PlatformUIUtil;
import com.privavik.eclipse.core.util.PlatformUtil;
import com.privavik.eclipse.webicons.IconColor;
import com.privavik.eclipse.webicons.WebIcon;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class EnhancedImageHyperlink extends ImageHyperlink {

    /**
     * Paints a focus rectangle around the hyperlink when it's focused; used for Windows and Linux
     */
    public class LinkFocusHandler implements FocusListener, PaintListener {
        /**
         * Flipped by the focus events; paintControl reads it to decide whether to draw.
         */
        private boolean focused;

        /**
         * A system color taken from the current display when the handler is created; system colors
         * are not disposed by their users.
         */
        private Color color = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);

        @Override
        public void focusGained(FocusEvent e) {
            this.focused = true;
            // Redraws so the rectangle is added or erased at once.
            redraw();
        }

        @Override
        public void focusLost(FocusEvent e) {
            this.focused = false;
            redraw();
        }

        @Override
        public void paintControl(PaintEvent e) {
            if (this.focused) {
                Rectangle b = getClientArea();
                e.gc.setForeground(this.color);
                // Alpha 120 out of 255 keeps the outline faint.
                e.gc.setAlpha(120);
                // SWT draws a rectangle one pixel wider and taller than the given size, so
                // subtracting one keeps it inside the client area; a 20 by 16 area is outlined
                // from (0,0) to (19,15).
                e.gc.drawRectangle(b.x, b.y, b.width - 1, b.height - 1);
            }
        }
    }

    /**
     * Every image this widget creates goes here, so dispose can release it.
     */
    private List<Image> imagesToDispose = new ArrayList<>();

    /**
     * Stays null if the reflective lookup fails; setEnabled then only delegates to the superclass.
     */
    private Field disabledImageField;

    /**
     * The icon id is kept so the disabled image can be drawn from the same icon at the same size.
     */
    private String disabledWebIcon;

    private int iconWidth;

    private int iconHeight;

    EnhancedImageHyperlink(Composite parent, int style, String webIcon, IconColor dark, IconColor light, int width, int height) {
        super(parent, style);

        // The dark or light color is chosen once, here; a later theme change does not recolor the
        // image.
        Image image = WebIcon.lookupByID(webIcon, true).createImage(PlatformUIUtil.isDarkThemeUsed() ? dark : light, width, height);
        imagesToDispose.add(image);
        setImage(image);

        // save the webIcon we have used for the enabled image, so later we can use the same
        // one to create the disabled image
        this.disabledWebIcon = webIcon;
        this.iconWidth = width;
        this.iconHeight = height;

        // ImageHyperlink keeps its disabled image in a private field, so it has to be reached
        // through reflection.
        try {
            disabledImageField = ImageHyperlink.class.getDeclaredField("disabledImage"); //$NON-NLS-1$
            disabledImageField.setAccessible(true);
        } catch (Exception e) {
        }
        
        // on Windows and Linux there is no way for the user to see if the hyperlink is focused, so paint a focus indicator
        if (!PlatformUtil.isMacPlatform()) {
            LinkFocusHandler handler = new LinkFocusHandler();
            addFocusListener(handler);
            addPaintListener(handler);
        }
    }

    @Override
    public void dispose() {
        // Images already disposed elsewhere are skipped.
        for (Image image : imagesToDispose) {
            if (!image.isDisposed()) {
                image.dispose();
            }
        }
        super.dispose();
    }

    @Override
    public void setEnabled(boolean enabled) {
        try {
            // generate disabled image only if it is need
            if (!enabled && disabledImageField.get(this) == null) {
                Image disabledImage = WebIcon.lookupByID(disabledWebIcon, true).createImage(IconColor.gray, iconWidth, iconHeight);
                imagesToDispose.add(disabledImage);
                disabledImageField.set(this, disabledImage);
            }
        } catch (Exception e) {
        }
        // The superclass is always told the new state, even when building the disabled image
        // failed.
        super.setEnabled(enabled);
    }
}
