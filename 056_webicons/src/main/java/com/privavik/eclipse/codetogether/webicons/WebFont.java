/*
 * Loads the icon fonts packaged in the plug-in bundle and indexes their glyphs by name. The first
 * allFonts call scans the bundle's fonts folder and pairs each JSON glyph list with the TrueType
 * file of the same base name. It caches the resulting list in a static field, which later calls
 * return directly. Each WebFont holds its AWT font and a name-to-WebIcon map, and its icons point
 * back to it.
 */
package com.privavik.eclipse.codetogether.webicons;

import com.privavik.eclipse.codetogether.webicons.internal.WebIconsActivator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Font;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.osgi.framework.Bundle;

public class WebFont {
    /**
     * Null until the first allFonts call; afterwards the same list is returned, even if some fonts
     * failed to load.
     */
    private static ArrayList<WebFont> fonts;

    private String name;
    private Font font;

    /**
     * Keyed only by each glyph's primary name; names from the JSON "other" array are kept on the
     * icon but are not keys here.
     */
    private Map<String, WebIcon> glyphs;

    private WebFont(String name, Font font, Map<String, WebIcon> glyphs) {
        this.name = name;
        this.font = font;
        this.glyphs = glyphs;
    }

    public String getName() {
        return name;
    }

    public Font getFont() {
        return font;
    }

    /**
     * An unknown name gives WebIcon.MISSING rather than null.
     */
    public WebIcon getIconByAlias(String alias) {
        WebIcon match = glyphs.get(alias);
        if (match != null) {
            return match;
        } else {
           return WebIcon.MISSING;
        }
    }

    public Collection<WebIcon> getIcons() {
        return Collections.unmodifiableCollection(glyphs.values());
    }
    
    @SuppressWarnings("boxing")
	public static List<WebFont> allFonts() {
        if (fonts != null) {
            return fonts;
        }

        fonts = new ArrayList<WebFont>();

        Bundle bundle = WebIconsActivator.getDefault().getBundle();
        Enumeration<String> paths = bundle.getEntryPaths( "fonts" );
        while( paths.hasMoreElements() ) {
            String next = paths.nextElement();
            if( !next.endsWith( ".json" ) )
                continue;
            try {
                Reader reader = new InputStreamReader( bundle.getEntry( next ).openStream() );
                try {
                    Map<String, WebIcon> glyphs = new TreeMap<String, WebIcon>();

                    // The TrueType file is found by swapping the extension, so each JSON file
                    // needs a matching .ttf beside it. If no such entry exists, the resulting
                    // exception is caught below and that font is skipped.
                    InputStream in = bundle.getEntry( next.replace( ".json", ".ttf" ) ).openStream();
                    WebFont webfont;
                    try {
                        Font font = Font.createFont( Font.TRUETYPE_FONT, in );
                        // Entry paths begin with the folder, so index 6 drops "fonts/", and the
                        // name ends at the first dot: "fonts/MyIcons.json" becomes "myicons".
                        webfont = new WebFont( next.substring( 6, next.indexOf( '.' ) )
                                .toLowerCase(), font, glyphs );
                        // The font is listed before its glyphs are read; because the glyphs map is
                        // shared, entries added below still appear in this font.
                        fonts.add( webfont );
                    } finally {
                        in.close();
                    }

                    Gson gson = new GsonBuilder().create();
                    JsonArray icons = gson.fromJson( reader, JsonArray.class );
                    if( icons != null ) {
                        for( int i = 0; i < icons.size(); i++ ) {
                            JsonObject icon = (JsonObject) icons.get( i );
                            // A glyph with a missing field or an unparsable codePoint throws here
                            // and is skipped silently, leaving the rest of the list intact.
                            try {
                                String code = icon.get( "codePoint" ).getAsString();
                                String name = icon.get( "name" ).getAsString();
                                if( name != null ) {
                                    JsonElement others = icon.get( "other" );
                                    String[] aliases = null;
                                    if( others != null && others instanceof JsonArray ) {
                                        JsonArray othersArr = (JsonArray) others;
                                        aliases = new String[othersArr.size()];
                                        for( int j = 0; j < aliases.length; j++ )
                                            aliases[j] = othersArr.get( j ).getAsString();
                                    }
                                    if( code != null ) {
                                        // codePoint is hexadecimal, so "f007" becomes the char
                                        // 0xF007.
                                        char c = (char) Integer.parseInt( code, 16 );
                                        glyphs.put( name, new WebIcon( webfont, c, name, aliases ) );
                                    }
                                }
                            } catch( Exception e2 ) {}
                        }
                    }
                } finally {
                    reader.close();
                }
            } catch( Exception e ) {
            	e.printStackTrace();
            }
        }

        return fonts;
    }
}
