/*
 * Holds how one web icon should be rendered: the icon ID, either an IconColor or an SWT Color, the
 * size, background fill, an optional indicator and a pixel shift. The fluent setters return this
 * so the options can be chained after construction. getImage creates the SWT image on first use
 * and caches it, and dispose releases it.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.webicons.IconColor;
import com.privavik.eclipse.codetogether.webicons.WebIcon;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public final class IconStyle {
    private String icon;
    /**
     * The default size is 14 pixels. The image uses it for both width and height.
     */
    private int size = 14;
    private boolean fillBackground = false;
    private IconColor color;
    private Color colorSwt;

    private IconColor indicatorColor;
    private int indicatorSize;

    /**
     * Defaults to no offset; shift replaces the Point instead of changing the existing one.
     */
    private Point shift = new Point(0, 0);

    Image image;

    public IconStyle(String iconID, IconColor color) {
        this.icon = iconID;
        this.color = color;
    }

    public IconStyle(String iconID, Color color) {
        this.icon = iconID;
        this.colorSwt = color;
    }

    public boolean isFillBackground() {
        return fillBackground;
    }

    public IconStyle fillBackground() {
        this.fillBackground = true;
        return this;
    }

    public IconStyle indicator(IconColor color, int size) {
        this.indicatorColor = color;
        this.indicatorSize = size;
        return this;
    }

    public IconColor getIndicatorColor() {
        return indicatorColor;
    }

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public IconStyle size(int size) {
        this.size = size;
        return this;
    }

    public int getSize() {
        return size;
    }

    public IconStyle shift(int x, int y) {
        this.shift = new Point(x, y);
        return this;
    }

    public Point getShift() {
        return shift;
    }

    Image getImage() {
        // The image is created once, so size or color changes made after the first call do not
        // affect the cached image.
        if (image == null) {
            WebIcon resolved = WebIcon.lookupByID(icon, true);
            // The IconColor is used when present; otherwise the SWT color given to the other
            // constructor is used.
            if (color != null) {
                image = resolved.createImage(color, size);
            } else {
                image = resolved.createImage(colorSwt, size, size);
            }
        }
        return image;
    }

    void dispose() {
        if (image != null) {
            image.dispose();
        }
    }

}
