package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;

public class DynamicIconColorSet extends IconColorSet {

    private IconColorSet dark;
    private IconColorSet light;
    private ColorSetChoice forcedColorSet;

    public DynamicIconColorSet(IconColorSet light, IconColorSet dark) {
        this.light = light;
        this.dark = dark;
        this.forcedColorSet = null;
    }

    /**
     * A forced choice wins over the system property, and with neither the light set is used. It is
     * re-read on every call, so a changed property takes effect at once.
     */
    protected IconColorSet active() {
        if (ColorSetChoice.Dark == forcedColorSet) {
            return dark;
        }
        if (ColorSetChoice.Light == forcedColorSet) {
            return light;
        }
        if (Boolean.toString(true).equals(
                System.getProperty("com.privavik.eclipse.theming.ui.isDark"))) {
            return dark;
        }
        return light;
    }

    public IconColorSet dark() {
        return dark;
    }

    public IconColorSet light() {
        return light;
    }

    public java.awt.Color asFill(IconColor fillColor, IconType iconType,
            Color primaryColor) {
        return active().asFill(fillColor, iconType, primaryColor);
    }

    public java.awt.Color asPrimary(IconColor primaryColor, IconType iconType) {
        return active().asPrimary(primaryColor, iconType);
    }

    @Override
    boolean isDark() {
        return active().isDark();
    }

    /**
     * Passing null clears the override and returns to the system property.
     */
    public void force(ColorSetChoice colorSet) {
        this.forcedColorSet = colorSet;
    }

}
