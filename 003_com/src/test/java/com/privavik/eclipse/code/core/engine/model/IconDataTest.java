package com.privavik.eclipse.code.core.engine.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.URI;

import org.junit.Test;

/**
 * The icon URI that an editor tab keeps for a language icon.
 */
public class IconDataTest {

	@Test
	public void iconUriLeadsBackToTheFontFile() throws Exception {
		IconData icon = new IconData();
		icon.setFontPath(new File("/tmp/fonts/octicons.ttf").getAbsolutePath());
		icon.setFontColorLight("#6c6c6c");
		icon.setFontColorDark("#c5c5c5");
		icon.setFontCharacter("f101");

		IconData read = IconData.fromURI(new URI(icon.toURI()));

		assertEquals(icon.getFontPath(), read.getFontPath());
		assertEquals("f101", read.getFontCharacter());
	}
}
