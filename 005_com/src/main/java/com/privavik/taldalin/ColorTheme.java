package com.privavik.taldalin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An editor color theme: its numeric id (as text), its name and its entries by theme key
 * ("background", "foreground", "keyword", ...).
 */
public class ColorTheme {

	private final String id;
	private final String name;
	private final Map<String, ColorThemeSetting> entries;

	public ColorTheme(String id, String name, Map<String, ColorThemeSetting> entries) {
		this.id = id;
		this.name = name;
		this.entries = Collections.unmodifiableMap(new LinkedHashMap<>(entries));
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Map<String, ColorThemeSetting> getEntries() {
		return entries;
	}

	/**
	 * A theme is dark when the R+G+B sum of its background is below 350; a theme without a
	 * background keeps the editor's own and is not dark.
	 */
	public boolean isDark() {
		ColorThemeSetting bg = entries.get("background");
		if (bg == null || bg.getColor() == null) {
			return false;
		}
		Color c = bg.getColor();
		return c.getR() + c.getG() + c.getB() < 350;
	}

	/** @return the editor background as "r,g,b", or null when the theme keeps the editor's own */
	public String getBackground() {
		ColorThemeSetting bg = entries.get("background");
		return bg == null || bg.getColor() == null ? null : bg.getColor().asRGB();
	}

	@Override
	public String toString() {
		return name;
	}
}
