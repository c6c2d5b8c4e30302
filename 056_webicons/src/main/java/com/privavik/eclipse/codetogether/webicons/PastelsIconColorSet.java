package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * Dark-theme palette of muted colors. Each IconColor maps to one fixed Color, whatever the icon
 * type.
 */
public class PastelsIconColorSet extends IconColorSet {

    private Map<IconColor, Color> colors = new HashMap<>();
    
    public PastelsIconColorSet() {
        // Looping over every enum value gives each one a map entry, so asPrimary returns null only
        // for a null key.
        for (IconColor iconColor : IconColor.values()) {
            switch (iconColor) {
            case background:
                colors.put( iconColor, new Color( 47, 52, 54 ));
                break;
            case black:
                colors.put( iconColor, Color.black );
                break;
            case blue:
                colors.put( iconColor, new Color( 27, 133, 184 ));
                break;
            case brown:
                colors.put( iconColor, new Color( 139, 119, 101 ));
                break;
            case cyan:
                colors.put( iconColor, new Color( 95, 158, 160 ));
                break;
            case disabled:
                colors.put( iconColor, new Color( 90, 94, 102 ));
                break;
            case gray:
                colors.put( iconColor, Color.gray );
                break;
            case green:
                colors.put( iconColor, new Color( 85, 158, 131 ));
                break;
            case magenta:
                colors.put( iconColor, new Color( 238, 130, 138 ));
                break;
            // Where default sits in a Java switch does not matter, and the cases below it still
            // match by value. Any IconColor not named here, including ones added to the enum
            // later, gets light gray (204, 204, 204).
            default:
                colors.put( iconColor, new Color( 204, 204, 204 ));
                break;
            case orange:
                colors.put( iconColor, new Color( 255, 179, 71 ));
                break;
            case pink:
                colors.put( iconColor, new Color( 255, 209, 220 ));
                break;
            case purple:
                colors.put( iconColor, new Color( 179, 158, 181 ));
                break;
            case red:
                colors.put( iconColor, new Color( 255, 105, 97 ));
                break;
            case white:
                colors.put( iconColor, Color.white );
                break;
            case yellow:
                colors.put( iconColor, new Color( 195, 203, 113 ));
                break;
            }
        }
    }
    
    /**
     * Fill is always the same color as the primary; type and primary are ignored.
     */
    @Override
    public Color asFill(IconColor iconColor, IconType type, Color primary) {
        return asPrimary( iconColor, type );
    }

    @Override
    public Color asPrimary(IconColor iconColor, IconType type) {
        return colors.get(iconColor);
    }

    /**
     * Reports a dark palette, as its background entry is dark gray (47, 52, 54).
     */
    @Override
    boolean isDark() {
        return true;
    }

}
