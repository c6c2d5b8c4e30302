package com.privavik.eclipse.theming.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The styling shortcode of the DevStyle Themes page: the page shares the chosen workbench, editor and
 * icon themes as a short code and applies a code the user pastes.
 */
public class StylingShortcodeTest {

	@Test
	public void aSharedCodeGivesBackTheSameStyling() {
		StylingShortcode shared = new StylingShortcode(3, 0x2ABCD, 2, 210, 45, 60, true, false);
		StylingShortcode pasted = StylingShortcode.decode(shared.toString());
		assertTrue(shared.equals(pasted));
		assertEquals(0x2ABCD, pasted.getEditorTheme());
		assertEquals(210, pasted.getCustomHue());
		assertEquals(45, pasted.getCustomSat());
		assertEquals(60, pasted.getCustomLum());
		assertTrue(pasted.isThemeBackground());
		assertFalse(pasted.isUseBreadcrumb());
	}

	@Test
	public void withoutCustomColoursTheCodeIsShortAndDecodesToZeros() {
		String code = new StylingShortcode(11, 7, 3, false, true).toString();
		assertEquals(6, code.length());
		StylingShortcode pasted = StylingShortcode.decode(code);
		assertEquals(11, pasted.getWorkbenchTheme());
		assertEquals(3, pasted.getIconTheme());
		assertEquals(0, pasted.getCustomHue());
		assertTrue(pasted.isUseBreadcrumb());
	}

	@Test
	public void codesOfAnotherVersionOrOutOfRangeAreRefused() {
		assertRefused("Unexpected version", "AgAAAA"); // version 2
		assertRefused("Unexpected contents in shortcode", "YQAAAA"); // workbench theme 12
		assertRefused("Unexpected contents in shortcode", "AQAAEA"); // icon theme 4
		assertRefused("Unexpected contents in shortcode", "AQAAgA"); // custom flag, no colour bytes
	}

	private static void assertRefused(String message, String code) {
		try {
			StylingShortcode.decode(code);
			fail("accepted " + code);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
