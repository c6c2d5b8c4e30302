package com.privavik.taldalin;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The editor color themes known by name: the platform's own colors and the dark editor theme
 * that the dark workbench colors default to.
 */
public class ColorThemeAPI {

	public static final String ECLIPSE_COLORS = "Eclipse Colors";

	private static ColorThemeAPI instance;

	private static ColorThemeAPI noMappersInstance;

	private final Map<String, ColorTheme> themes = new LinkedHashMap<>();

	private ColorThemeAPI() {
		add(new ColorTheme(ECLIPSE_COLORS, false, null));
		add(new ColorTheme("Darkest Dark", true, "32,36,37"));
	}

	private void add(ColorTheme theme) {
		themes.put(theme.getName(), theme);
	}

	public static synchronized ColorThemeAPI getInstance() {
		if (instance == null) {
			instance = new ColorThemeAPI();
		}
		return instance;
	}

	/**
	 * The instance used while the configuration scope is written: it applies nothing to the
	 * editors of the workspace.
	 */
	public static synchronized ColorThemeAPI getNoMappersInstance() {
		if (noMappersInstance == null) {
			noMappersInstance = new ColorThemeAPI();
		}
		return noMappersInstance;
	}

	/**
	 * @return the theme of that name, or null when there is none
	 */
	public ColorTheme getTheme(String name) {
		return name == null ? null : themes.get(name);
	}

	/**
	 * @return the editor background of the named theme as "r,g,b", or null when the theme is
	 *         unknown or keeps the editor's own background
	 */
	public String getThemeBackground(String name) {
		ColorTheme theme = getTheme(name);
		return theme == null ? null : theme.getBackground();
	}
}
