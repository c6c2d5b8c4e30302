/*
 * Loads every font bundled under the plugin's fonts folder on the first call and caches them in a
 * static list, which later calls return directly. Each .json glyph list is paired with the .ttf of
 * the same base name. Each font keeps a name-sorted map from glyph name to WebIcon, which lookups
 * and listings read.
 */
package com.privavik.eclipse.code.webicons;

import com.privavik.eclipse.code.webicons.internal.WebIconsActivator;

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

public class WebFont {
	
	/**
	 * Stays null until allFonts first runs.
	 */
	private static ArrayList<WebFont> fonts = null;
	
	private Map<String, WebIcon> glyphs;
	private String name;
	
	private Font font;
	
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
	 * Glyphs are keyed by primary name only, so other aliases do not match here. Unknown names
	 * give WebIcon.MISSING rather than null.
	 */
	public WebIcon getIconByAlias(String alias) {
		WebIcon icon = glyphs.get(alias);
		if (icon != null) {
			return icon;
		}
		return WebIcon.MISSING;
	}
	
	public Collection<WebIcon> getIcons() {
		return Collections.unmodifiableCollection(glyphs.values());
	}
	
	public static List<WebFont> allFonts() {
		if (fonts != null) {
			return fonts;
		}
		
		fonts = new ArrayList<WebFont>();

		Bundle bundle = WebIconsActivator.getDefault().getBundle();
		Enumeration<String> paths = bundle.getEntryPaths("fonts");
		while(paths.hasMoreElements()) {
			String path = paths.nextElement();
			
			if (!path.endsWith(".json")) {
				continue;
			}

			try {
				Reader fontDefinition = new InputStreamReader(bundle.getEntry(path).openStream());
				try {
					Map<String, WebIcon> glyphs = new TreeMap<String, WebIcon>();
					
					InputStream fontFile = bundle.getEntry(path.replace(".json", ".ttf")).openStream();
					WebFont wf;
					try {
						Font font = Font.createFont(Font.TRUETYPE_FONT, fontFile);
						// The font is listed before its glyphs are parsed; the map filled below is
						// the one it holds. The name is the part between "fonts/" and the first
						// dot: "fonts/ionicons.json" gives "ionicons".
						wf = new WebFont(path.substring(6, path.indexOf('.')).toLowerCase(), font, glyphs);
						fonts.add(wf);
					} finally {
						fontFile.close();
					}
						
					JSONParser parser = new JSONParser();
					Object result = parser.parse(fontDefinition);
					if (result instanceof JSONArray) {
						JSONArray asArray = (JSONArray) result;
						for (int i = 0; i < asArray.size(); i ++) {
							JSONObject asObject = (JSONObject) asArray.get(i);
							String codePoint = (String)asObject.get("codePoint");
							String name = (String)asObject.get("name");
							// Entries with no name are skipped, and entries with no code point are
							// left out below.
							if (name == null) {
								continue;
							}
							JSONArray otherArray = (JSONArray)asObject.get("other");
							String[] aliases = null;
							if (otherArray != null) {
								aliases = new String[otherArray.size()];
								for (int j = 0; j < aliases.length; j++) {
									aliases[j] = (String)otherArray.get(j);
								}
							}
							if (codePoint != null) {
								// The code point is hex text: "f101" becomes the char 0xF101.
								char code = (char) Integer.parseInt(codePoint, 16);
								glyphs.put(name, new WebIcon(wf, code, name, aliases));
							}
						}
					}
				} finally {
					fontDefinition.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return fonts;
	}
}
