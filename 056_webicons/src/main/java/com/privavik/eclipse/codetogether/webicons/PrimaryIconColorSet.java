/*
 * Maps every IconColor constant to a fixed AWT Color once, when the set is constructed, and
 * answers all lookups from that map whatever the icon type is. Fill requests get the same color as
 * primary requests, and the set reports itself as dark.
 */
package com.privavik.eclipse.codetogether.webicons;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

public class PrimaryIconColorSet extends IconColorSet
{
    /**
     * Filled by the constructor with one entry per IconColor constant, so a lookup of any non-null
     * constant finds a value; a null key gives null from HashMap.get.
     */
    private Map<IconColor, Color> colors = new HashMap<IconColor, Color>();

    public PrimaryIconColorSet()
    {
        // Because the loop runs over values(), a constant without its own case still gets an entry
        // through the default branch.
        for( IconColor c : IconColor.values() )
        {
            switch( c )
            {
                case white :
                    colors.put( c, Color.white );
                    break;
                case gray :
                    colors.put( c, Color.gray );
                    break;
                case black :
                    colors.put( c, Color.black );
                    break;
                case red :
                    colors.put( c, new Color( 215, 0, 0 ) );
                    break;
                case brown :
                    colors.put( c, new Color( 205, 133, 63 ) );
                    break;
                case green :
                    colors.put( c, new Color( 35, 200, 46 ) );
                    break;
                case yellow :
                    colors.put( c, Color.yellow );
                    break;
                case orange :
                    colors.put( c, Color.orange );
                    break;
                case blue :
                    colors.put( c, new Color( 90, 120, 255 ) );
                    break;
                case magenta :
                    colors.put( c, Color.magenta );
                    break;
                case purple :
                    colors.put( c, new Color( 148, 0, 211 ) );
                    break;
                case cyan :
                    colors.put( c, Color.cyan );
                    break;
                case pink :
                    colors.put( c, Color.pink );
                    break;
                case disabled :
                    colors.put( c, new Color( 0x5a, 0x5e, 0x66 ) );
                    break;
                case background :
                    colors.put( c, new Color( 0x2f, 0x34, 0x36 ) );
                    break;
                default :
                    colors.put( c, new Color( 204, 204, 204 ) );
                    break;
            }
        }
    }

    /**
     * Ignores iconType and primaryColor, so a fill is always drawn in the color that the primary
     * lookup returns for the same IconColor.
     */
    @Override
    public Color asFill(IconColor color, IconType iconType, Color primaryColor)
    {
        return asPrimary( color, iconType );
    }

    @Override
    public Color asPrimary(IconColor color, IconType iconType)
    {
        return colors.get( color );
    }
    
    @Override
    boolean isDark()
    {
    	return true;
    }
}
