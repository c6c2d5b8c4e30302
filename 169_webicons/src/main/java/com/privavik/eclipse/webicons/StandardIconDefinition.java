/*
 * Describes a single-glyph icon. A JSONIconStyle built over the superclass's JSON definition
 * supplies the glyph, colors, scale and shift, and drawIcon places that glyph inside the area it
 * is given. The static factories fill a fresh definition and wrap it in an IconImageDescriptor for
 * rendering.
 */
package com.privavik.eclipse.webicons;

import java.awt.Graphics2D;

import org.eclipse.jface.resource.ImageDescriptor;
import org.json.simple.JSONObject;

public class StandardIconDefinition extends IconDefinition {

    public static ImageDescriptor getImageDescriptor(String iconId, XY size, IconColor color, IconColor fillColor ) {
        return getImageDescriptor( iconId, size, color, fillColor, null );
    }
    
    /**
     * The iconId is looked up with no fallback, so an unknown id sets the icon to null rather than
     * to the placeholder icon.
     */
    public static ImageDescriptor getImageDescriptor(String iconId, XY size, IconColor color, IconColor fillColor, IconPadding padding ) {
        StandardIconDefinition iconDefinition = new StandardIconDefinition();
        iconDefinition.setSize( size );
        iconDefinition.setPadding( padding );
        iconDefinition.getIcon().setIcon( WebIcon.lookupByID( iconId, false ));
        iconDefinition.getIcon().setColor( color );
        iconDefinition.getIcon().setFill( fillColor );
        return new IconImageDescriptor( iconDefinition );
    }
    
    private final JSONIconStyle icon;
        
    public StandardIconDefinition() {
        super( new JSONObject() );
        this.icon = new JSONIconStyle( this.definition, null, IconScale.full );
    }

    public StandardIconDefinition(JSONObject definition) {
        super( definition );
        this.icon = new JSONIconStyle( this.definition, null, IconScale.full );
    }

    @Override
    public JSONIconStyle getIcon() {
        return this.icon;
    }

    @Override
    protected IconColorSet getColorSet() {
        IconColorSet defaultSet =  super.getColorSet();
        // Only under the grayscale set are a few glyphs switched to the primary set so they keep
        // their color: two aliases, plus circle-o drawn white on a blue fill. Every other case
        // keeps the inherited set.
        if ( defaultSet instanceof GrayscalesIconColorSet ) {
            if ( icon.getIcon().alias().equals( "exclamation-triangle" )
                || icon.getIcon().alias().equals( "lightbulb-o" )) {
                return IconColorSet.PRIMARY_COLOR_SET;
            }
            if ( icon.getIcon().alias().equals("circle-o" )
                && icon.getColor() == IconColor.white
                && icon.getFill() == IconColor.blue ) {
                return IconColorSet.PRIMARY_COLOR_SET;
            }
        }
        return defaultSet;
    }
    
    @Override
    protected void drawIcon(XY offset, XY size, Graphics2D g2d) {
        // The glyph area is the given size scaled by the style's scale and positioned within the
        // full area by XY.position using the shift. It is then moved by the outer offset into
        // drawing coordinates.
        XY iconSize = new XY(size).scale( icon.getScale().scale() );
        XY iconOffset = XY.position( iconSize, size, icon.getShift() );
        iconOffset.shiftBy( offset );
        drawBoundedIcon( g2d, icon, iconOffset, iconSize, IconType.STANDALONE );
    }
    
    @Override
    public boolean isAvailable() {
        return getIcon().isAvailable();
    }

}
