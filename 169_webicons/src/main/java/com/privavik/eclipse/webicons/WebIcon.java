/*
 * Ties one glyph character and alias to its WebFont, and resolves "font:alias" ids back to icons
 * by searching all fonts. The image methods all funnel into the four-argument
 * createImageDescriptor, which builds a StandardIconDefinition for this glyph and wraps it in an
 * IconImageDescriptor. createImage then renders that descriptor into an SWT Image.
 */
package com.privavik.eclipse.webicons;

import java.util.Iterator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.json.simple.JSONObject;

/**
 * 
 * Represents an icon in a WebFont (character and alias, plus links to the
 * WebFont itself). Provides a method to generate a SWT Image containing the
 * icon in a given color.
 * 
 */
public final class WebIcon {
    /**
     * Looked up with returnMissing false because this field is still null while its own
     * initializer runs, so the fallback could not supply it.
     */
    public static final WebIcon MISSING = lookupByID( "ionicons:ios-help-empty", false );

    private WebFont webfont;
    private char character;
    private String alias;
    private String[] otherAliases;

    WebIcon(WebFont webfont, char character, String alias) {
        this.webfont = webfont;
        this.character = character;
        this.alias = alias;
    }

    public WebIcon(WebFont webfont, char character, String alias,
            String[] otherAliases) {
        this.webfont = webfont;
        this.character = character;
        this.alias = alias;
        this.otherAliases = otherAliases;
    }
    
    /*
     * Looks up an icon by an id of the form "font:alias".
     */
    public static WebIcon lookupByID(String id, boolean returnMissing) {
        if ( id == null ) return returnMissing ? MISSING : null;
        // Splits at the first colon. So "ionicons:ios-help-empty" gives font "ionicons" and alias
        // "ios-help-empty", and "a:b:c" gives font "a" and alias "b:c".
        int loc = id.indexOf( ':' );
        if ( loc == -1 ) return returnMissing ? MISSING : null;
        String fontName = id.substring( 0, loc );
        String iconName = id.substring( loc + 1 );
        Iterator iterator = WebFont.allFonts().iterator();
        while ( iterator.hasNext() ) {
            WebFont font = (WebFont) iterator.next();
            if ( !font.getName().equals( fontName ) ) continue;
            // The first font whose name matches decides the result, even if it has no such alias.
            // MISSING is used only when the id is null, has no colon, or names no font.
            return font.getIconByAlias( iconName );
        }
        return returnMissing ? MISSING : null;
    }
    
    /**
     * Produces the same "font:alias" form that lookupByID parses.
     */
    public String id() {
        return webfont.getName() + ":" + alias;
    }

    public WebFont font() {
        return webfont;
    }

    public char character() {
        return character;
    }

    public String alias() {
        return alias;
    }

    public String[] otherAliases() {
        return otherAliases;
    }

    /**
     * The returned SWT Image holds native resources that the caller must dispose.
     */
    public Image createImage(IconColor color, int size) {
        return createImageDescriptor( color, size ).createImage();
    }
    
    public Image createImage(IconColor color, int width, int height) {
        return createImageDescriptor(color, width, height).createImage();
    }
    
    public ImageDescriptor createImageDescriptor(IconColor color, int size) {
        return createImageDescriptor(color, size, size);
    }

    public ImageDescriptor createImageDescriptor(IconColor color, int width, int height) {
        return createImageDescriptor(color, null, width, height); 
    }
    
    /**
     * A null fillColor leaves the fill unset. Unlike StandardIconDefinition.getImageDescriptor,
     * this sets no padding.
     */
    public ImageDescriptor createImageDescriptor(IconColor color, IconColor fillColor, int width, int height) {
        StandardIconDefinition icon = new StandardIconDefinition(new JSONObject( ));
        icon.setSize( new XY(width,height) );
        icon.getIcon().setColor( color );
        if ( fillColor != null ) {
            icon.getIcon().setFill( fillColor );
        }
        icon.getIcon().setIcon( this );
        return new IconImageDescriptor( icon );    	
    }
}
