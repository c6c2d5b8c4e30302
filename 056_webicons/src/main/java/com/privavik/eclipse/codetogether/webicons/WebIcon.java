package com.privavik.eclipse.codetogether.webicons;

import com.google.gson.JsonObject;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public final class WebIcon {
    /**
     * The web icon that should be shown if a web icon cannot be found
     */
    public static final WebIcon MISSING = lookupByID( "ionicons:ios-help-empty", false );
    
    private char character;
    private String alias;
    private WebFont webfont;
    private String[] otherAliases;

    // Internal constructor for hard coded character
    WebIcon(WebFont webfont, char character, String alias) {
        this.webfont = webfont;
        this.character = character;
        this.alias = alias;
    }

    public WebIcon(WebFont webfont, char character, String alias, String[] otherAliases) {
        this.webfont = webfont;
        this.character = character;
        this.alias = alias;
        this.otherAliases = otherAliases;
    }

    /**
     * Finds the web icon whose ID matches the specified identifier. Note: {@code id} must include
     * both the font ID and the icon's alias separated by a colon such as 'font-awesome:user'.
     * 
     * @param id a font ID and an icon alias separated by a colon
     * @param returnMissing whether to return the missing icon instead of null if the ID is
     *            invalid or no font with that ID exists
     * @return the web icon matching the specified ID, or else the missing icon or null
     */
    public static WebIcon lookupByID(String id, boolean returnMissing) {
        if (id == null)
            return returnMissing ? MISSING : null;

        // Splits at the first colon, so the alias part may itself contain colons.
        int loc = id.indexOf(':');
        if (loc == -1)
            return returnMissing ? MISSING : null;

        String font = id.substring(0, loc);
        String alias = id.substring(loc + 1);

        List<WebFont> allFonts = WebFont.allFonts();
        for (WebFont next : allFonts) {
            // Names are stored lowercased and compared with equals, so the font part must be
            // lowercase to match.
            if (next.getName().equals(font)) {
                // Once the font matches, an unknown alias gives MISSING even when returnMissing is
                // false.
                return next.getIconByAlias(alias);
            }
        }
        return returnMissing ? MISSING : null;
    }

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

    /**
     * Returns the stored array itself, or null when the icon has no other aliases.
     */
    public String[] otherAliases() {
        return otherAliases;
    }

    /**
     * Each call creates a new image that the caller must dispose.
     */
    public Image createImage(IconColor color, int size) {
        return createImageDescriptor(color, size).createImage();
    }

    public Image createImage(IconColor color, IconColor fillColor, int size) {
        return createImageDescriptor( color, fillColor, size ).createImage();
    }

    public Image createImage(IconColor color, int width, int height) {
        return createImageDescriptor(color, width, height).createImage();
    }

    /**
     * Creates an image representing this icon. Note: the caller should call the dispose method on
     * the image when complete.
     * 
     * @param color the color for the icon
     * @param width the width for the icon
     * @param height the height for the icon
     * @return a newly created image
     */
    public Image createImage(Color color, int width, int height) {
        return createImageDescriptor(color, width, height).createImage();
    }

    public ImageDescriptor createImageDescriptor(IconColor color, int size) {
        return createImageDescriptor(color, size, size);
    }

    public ImageDescriptor createImageDescriptor( IconColor color, IconColor fillColor, int size ) {
        return createImageDescriptor( color, fillColor, size, size );
    }

    /**
     * Each descriptor builds its own definition on a fresh JsonObject, so descriptors share no
     * state.
     */
    public ImageDescriptor createImageDescriptor(IconColor color, int width, int height) {
        StandardIconDefinition icon = new StandardIconDefinition(new JsonObject());
        icon.setSize(new XY(width, height));
        icon.getIcon().setColor(color);
        icon.getIcon().setIcon(this);
        return new IconImageDescriptor(icon);
    }

    public ImageDescriptor createImageDescriptor(IconColor color, int width, int height, IconPadding padding) {
        StandardIconDefinition icon = new StandardIconDefinition( new JsonObject() );
        icon.setSize( new XY( width, height ) );
        icon.getIcon().setColor( color );
        icon.getIcon().setIcon( this );
        icon.setPadding( padding );
        return new IconImageDescriptor( icon );
    }
    
    public ImageDescriptor createImageDescriptor( IconColor color, IconColor fillColor, int width, int height ) {
        StandardIconDefinition icon = new StandardIconDefinition(new JsonObject());
        icon.setSize(new XY(width, height));
        icon.getIcon().setColor(color);
        icon.getIcon().setFill(fillColor);
        icon.getIcon().setIcon(this);
        return new IconImageDescriptor(icon);
    }

    /**
     * Creates an image descriptor representing this icon.
     * 
     * @param color the color for the icon
     * @param width the width for the icon
     * @param height the height for the icon
     * @return a newly created image descriptor
     */
    public ImageDescriptor createImageDescriptor(Color color, int width, int height) {
        StandardIconDefinition icon = new StandardIconDefinition(new JsonObject());
        icon.setSize(new XY(width, height));
        icon.getIcon().setColor(IconColor.gray);
        icon.getIcon().setSWTColor(color);
        icon.getIcon().setIcon(this);
        return new IconImageDescriptor(icon);
    }
    
}
