package com.privavik.taldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ColorThemeAPITest {

	@Test
	public void namedThemesAnswerDarknessAndBackground() {
		ColorThemeAPI api = ColorThemeAPI.getInstance();
		assertFalse(api.getTheme(ColorThemeAPI.ECLIPSE_COLORS).isDark());
		assertTrue(api.getTheme("Darkest Dark").isDark());
		assertEquals("32,36,37", api.getThemeBackground("Darkest Dark"));
		// the platform colors keep the editor's own background
		assertNull(ColorThemeAPI.getNoMappersInstance().getThemeBackground(ColorThemeAPI.ECLIPSE_COLORS));
	}

	@Test
	public void unknownOrMissingNamesGiveNull() {
		assertNull(ColorThemeAPI.getInstance().getTheme("No Such Theme"));
		assertNull(ColorThemeAPI.getInstance().getTheme(null));
		assertNull(ColorThemeAPI.getInstance().getThemeBackground("No Such Theme"));
	}

	/** A store that keeps what the mappers write, by "plugin/key". */
	private static Map<String, String> calculate(String theme, Map<String, String> overrides) {
		Map<String, String> values = new HashMap<>();
		ColorThemeAPI.getInstance().calculateTheme(theme, new IECTPluginPreferencesStore() {
			public void savePreference(String pluginId, String key, String value) {
				values.put(pluginId + "/" + key, value);
			}

			public void removePreference(String pluginId, String key) {
				values.remove(pluginId + "/" + key);
			}

			public String[] getPreferenceKeysFor(String pluginId) {
				return new String[0];
			}

			public String readPreference(String pluginId, String key) {
				return values.get(pluginId + "/" + key);
			}
		}, overrides);
		return values;
	}

	@Test
	public void overridesWinOverTheThemeAndUnknownThemesWriteNothing() {
		Map<String, String> overrides = new HashMap<>();
		overrides.put("background", "1,2,3");
		Map<String, String> values = calculate("Darkest Dark", overrides);
		assertEquals("1,2,3", values.get("org.eclipse.ui.editors/AbstractTextEditor.Color.Background"));
		assertEquals("false", values.get("org.eclipse.ui.editors/AbstractTextEditor.Color.Background.SystemDefault"));
		// keys without an override keep the theme's color
		assertEquals("204,120,50", values.get("org.eclipse.jdt.ui/java_keyword"));
		assertTrue(calculate("No Such Theme", overrides).isEmpty());
	}

	@Test
	public void semanticHighlightingMappingWritesItsKeysIntoAStore() {
		Map<String, String> values = new HashMap<>();
		new ColorThemeSemanticHighlightingMapping("semanticHighlighting.field", "field").putPreferences(
				new IECTPluginPreferencesStore() {
					public void savePreference(String pluginId, String key, String value) {
						values.put(pluginId + "/" + key, value);
					}

					public void removePreference(String pluginId, String key) {
					}

					public String[] getPreferenceKeysFor(String pluginId) {
						return new String[0];
					}

					public String readPreference(String pluginId, String key) {
						return null;
					}
				}, "org.eclipse.jdt.ui", new ColorThemeSetting("#cc7832 bold"));
		assertEquals("204,120,50", values.get("org.eclipse.jdt.ui/semanticHighlighting.field.color"));
		assertEquals("true", values.get("org.eclipse.jdt.ui/semanticHighlighting.field.enabled"));
		assertEquals("true", values.get("org.eclipse.jdt.ui/semanticHighlighting.field.bold"));
		assertEquals("false", values.get("org.eclipse.jdt.ui/semanticHighlighting.field.italic"));
	}

	private static String save(String xml) throws Exception {
		return ColorThemeAPI.getInstance().saveTheme(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void saveThemeAddsAColorThemeFileAndRejectsOthers() throws Exception {
		assertEquals("Saved", save("<colorTheme id=\"77\" name=\"Saved\"><background color=\"#102030\"/></colorTheme>"));
		assertEquals("16,32,48", ColorThemeAPI.getInstance().getThemeBackground("Saved"));
		for (String bad : new String[] { "<theme id=\"78\" name=\"Other\"/>", "<colorTheme id=\"78\"/>",
				"<colorTheme id=\"x\" name=\"Bad\"/>", "not xml" }) {
			try {
				save(bad);
				fail(bad);
			} catch (IOException | NumberFormatException | org.xml.sax.SAXException expected) {
			}
		}
		assertNull(ColorThemeAPI.getInstance().getTheme("Bad"));
	}
}
