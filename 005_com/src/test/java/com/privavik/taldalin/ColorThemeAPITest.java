package com.privavik.taldalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
}
