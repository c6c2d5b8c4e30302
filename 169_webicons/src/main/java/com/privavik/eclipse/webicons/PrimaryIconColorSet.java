/*
 * Maps each IconColor constant to an AWT Color, mixing java.awt.Color constants with explicit RGB
 * values, in a table the constructor builds once. Primary and fill lookups both read that table,
 * so neither the icon type nor the given primary color changes the answer. isDark always returns
 * true.
 */
package com.privavik.eclipse.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class PrimaryIconColorSet extends IconColorSet {

    /**
     * Holds an entry for each enum constant once the constructor has run. A null key finds nothing
     * and yields null.
     */
    private Map<IconColor, Color> colors = new HashMap<>();
    
    public PrimaryIconColorSet() {
        for (IconColor iconColor : IconColor.values()) {
            switch (iconColor) {
            case background:
                colors.put( iconColor, new Color( 47, 52, 54 ));
                break;
            case black:
                colors.put( iconColor, Color.black );
                break;
            case blue:
                colors.put( iconColor, new Color( 90, 120, 255 ));
                break;
            case brown:
                colors.put( iconColor, new Color( 205, 133, 63 ));
                break;
            case cyan:
                colors.put( iconColor, Color.cyan );
                break;
            case disabled:
                colors.put( iconColor, new Color( 90, 94, 102 ));
                break;
            case gray:
                colors.put( iconColor, Color.gray );
                break;
            case green:
                colors.put( iconColor, new Color( 35, 200, 46 ));
                break;
            case magenta:
                colors.put( iconColor, Color.magenta );
                break;
            // Gives every constant that has no case of its own the same fallback color. The break
            // on each case keeps this mid-switch placement harmless.
            default:
                colors.put( iconColor, new Color( 204, 204, 204 ));
                break;
            case orange:
                colors.put( iconColor, Color.orange );
                break;
            case pink:
                colors.put( iconColor, Color.pink );
                break;
            case purple:
                colors.put( iconColor, new Color( 148, 0, 211 ));
                break;
            case red:
                colors.put( iconColor, new Color( 215, 0, 0 ));
                break;
            case white:
                colors.put( iconColor, Color.white );
                break;
            case yellow:
                colors.put( iconColor, Color.yellow );
                break;
            }
        }
    }

    @Override
    public Color asFill(IconColor iconColor, IconType type, Color primary) {
        return asPrimary( iconColor, type );
    }
    
    @Override
    public Color asPrimary(IconColor iconColor, IconType type) {
        return colors.get(iconColor);
    }

    @Override
    boolean isDark() {
        return true;
    }

}
