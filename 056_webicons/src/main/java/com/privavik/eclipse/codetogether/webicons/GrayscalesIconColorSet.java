package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class GrayscalesIconColorSet extends IconColorSet
{
    private Map<IconColor, java.awt.Color> colors = new HashMap<IconColor, java.awt.Color>();
    private Map<IconType, java.awt.Color> typeColors = new HashMap<IconType, java.awt.Color>();
    
    java.awt.Color defaultColor = new java.awt.Color(190, 190, 190);

    public GrayscalesIconColorSet() {
        // Only black, brown, gray, disabled and background get an entry. Every other color falls
        // through to the icon type lookup in asPrimary.
        for (IconColor color : IconColor.values()) {
            switch (color) {
            case black:
                colors.put(color, Color.black);
                break;
            case brown:
            case gray:
                colors.put(color, Color.gray);
                break;
            case disabled:
                colors.put(color, new java.awt.Color(90, 94, 102));
                break;
            case background:
                colors.put(color, new java.awt.Color(47, 52, 54));
                break;
            default:
                break;
            }
        }
        
        // Types without an entry here fall back to defaultColor.
        for (IconType color : IconType.values()) {
            switch (color) {
            case STANDALONE:
                typeColors.put(color, new java.awt.Color(222, 222, 222));
                break;
            case OVERLAY_BOTTOM:
                typeColors.put(color, new java.awt.Color(190, 190, 190));
                break;
            case OVERLAY_TOP:
                typeColors.put(color, new java.awt.Color(255, 255, 255));
                break;
            default:
                break;
            }
        }
    }

    @Override
    public java.awt.Color asFill(IconColor fillColor, IconType iconType, Color primaryColor) {
        // Only black keeps a black fill. The icon type and resolved primary color are ignored.
        if (fillColor == IconColor.black)
            return Color.black;
        return new java.awt.Color(64, 64, 65);
    }

    @Override
    public java.awt.Color asPrimary(IconColor primaryColor, IconType iconType) {
        // The symbolic color is looked up first, then the icon type, then defaultColor, so a
        // mapped color always wins over the type color.
        java.awt.Color result = colors.get(primaryColor);
        if (result != null)
            return result;
        result = typeColors.get(iconType);
        if (result != null)
            return result;
        return defaultColor;
    }
    
    @Override
    boolean isDark() {
        return true;
    }
}
