/*
 * Loads the icon fonts shipped in the plug-in bundle and indexes their glyphs. allFonts scans the
 * bundle's fonts folder once, pairs each .json glyph list with the .ttf of the same base name,
 * creates an AWT Font from it and builds a sorted name-to-WebIcon map; later calls return the
 * cached list. Each WebFont then serves lookups by glyph name and an unmodifiable view of its
 * icons.
 */
package com.privavik.eclipse.webicons;

import com.privavik.eclipse.webicons.internal.WebIconsActivator;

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

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.osgi.framework.Bundle;

@SuppressWarnings({"unchecked", "restriction"})
public class WebFont {

    // Null until the first allFonts call; afterwards the list that every later call returns.
    private static ArrayList<WebFont> fonts;

    private Font font;
    
    private Map<String, WebIcon> glyphs;
    
    private String name;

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
    
    public WebIcon getIconByAlias(String alias) {
        // Looks up only the map's name keys, not the alias arrays; an absent name yields
        // WebIcon.MISSING rather than null.
        WebIcon match = glyphs.get(alias);
        if (match != null)
            return match;
        return WebIcon.MISSING;
    }

    public Collection<WebIcon> getIcons() {
        // Values come out in name order because allFonts fills a TreeMap.
        return Collections.unmodifiableCollection(glyphs.values());
    }
    
    public static List<WebFont> allFonts() {
        if (fonts != null)
            return fonts;
        
        fonts = new ArrayList<WebFont>();
        
        Bundle bundle = WebIconsActivator.getDefault().getBundle();
        Enumeration<String> paths = bundle.getEntryPaths("fonts");
        // A failure in any one font is caught below and printed, so the remaining fonts still
        // load.
        while (paths.hasMoreElements()) {
            String next = paths.nextElement();
            if (next.endsWith(".json")) {
                try {
                    Reader reader = new InputStreamReader(bundle.getEntry(next)
                            .openStream());
                    try {
                        Map<String, WebIcon> glyphs = new TreeMap<String, WebIcon>();

                        java.io.InputStream in = bundle.getEntry(
                                next.replace(".json", ".ttf")).openStream();
                        WebFont webfont;
                        try {
                            Font awesome = Font.createFont(Font.TRUETYPE_FONT,
                                    in);
                            // The name is the path between the 6-character "fonts/" prefix and the
                            // first dot, lowercased, e.g. "fonts/Sample.json" gives "sample".
                            webfont = new WebFont(next.substring(6, next.indexOf('.'))
                                    .toLowerCase(), awesome, glyphs);
                            // The font is listed before its JSON is parsed and glyphs go into the
                            // shared map afterwards, so a parse error leaves it listed with the
                            // glyphs read so far.
                            fonts.add(webfont);
                        } finally {
                            in.close();
                        }

                        Object result = new JSONParser().parse(reader);
                        if (result instanceof JSONArray) {
                            JSONArray icons = (JSONArray) result;
                            for (int i = 0; i < icons.size(); i++) {
                                JSONObject icon = (JSONObject) icons.get(i);
                                String code = (String) icon.get("codePoint");
                                String name = (String) icon.get("name");
                                // Entries without a name are skipped; entries without a codePoint
                                // are dropped after their aliases are read.
                                if (name == null)
                                    continue;
                                
                                JSONArray others = (JSONArray) icon.get("other");
                                String[] aliases = null;
                                if (others != null) {
                                    aliases = new String[others.size()];
                                    for (int j = 0; j < aliases.length; j++) {
                                        aliases[j] = (String) others.get(j);
                                    }
                                }
                                if (code != null) {
                                    // codePoint is hexadecimal, e.g. "f00c" becomes the char
                                    // U+F00C.
                                    char c = (char) Integer.parseInt(code, 16);
                                    // A repeated name replaces the earlier glyph.
                                    glyphs.put(name, new WebIcon(webfont, c, name, aliases));
                                }
                            }
                        }
                    } finally {
                        reader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return fonts;
    }
}
