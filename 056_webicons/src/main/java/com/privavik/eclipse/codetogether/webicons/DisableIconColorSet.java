package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;

/**
 * Every symbolic color maps to the same pair, gray primary and dark gray fill, whatever the
 * inputs.
 */
public class DisableIconColorSet extends IconColorSet
{
    @Override
    public java.awt.Color asFill(IconColor fillColor, IconType iconType, Color primaryColor) {
        return java.awt.Color.DARK_GRAY;
    }

    @Override
    public java.awt.Color asPrimary(IconColor primaryColor, IconType iconType) {
        return java.awt.Color.GRAY;
    }
    
    @Override
    boolean isDark() {
        return true;
    }
}
