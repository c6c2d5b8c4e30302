package com.privavik.eclipse.theming.core.workbenchcolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.graphics.RGB;
import org.junit.Test;

public class ConvertCSSTest {

	@Test
	public void neutralChromeTakesTheThemeHueAndDepth() {
		RGB blue = ConvertCSS.getConvertedRGB("47,52,54", StandardWorkbenchColor.DARK_BLUE);
		assertTrue("blue dominates: " + blue, blue.blue > blue.red && blue.blue > blue.green);
		RGB black = ConvertCSS.getConvertedRGB("47,52,54", StandardWorkbenchColor.TRUE_BLACK);
		// no saturation: a gray, darker than the palette's own shade
		assertEquals(black.red, black.blue);
		assertTrue(black.red < 47);
	}

	@Test
	public void hexAndCommaFormsAreTheSameColor() {
		assertEquals(ConvertCSS.getConvertedRGB("47,52,54", StandardWorkbenchColor.DARK_GREEN),
				ConvertCSS.getConvertedRGB("#2f3436", StandardWorkbenchColor.DARK_GREEN));
	}

	@Test
	public void accentColorsAreKept() {
		assertEquals(new RGB(215, 0, 0), ConvertCSS.getConvertedRGB("215,0,0", StandardWorkbenchColor.DARK_BLUE));
		assertEquals(new RGB(215, 0, 0), ConvertCSS.getConvertedRGB("215,0,0", StandardWorkbenchColor.LIGHT_GRAY));
	}

	@Test
	public void lightThemesTurnDarkSurfacesLightAndLightTextDark() {
		RGB surface = ConvertCSS.getConvertedRGB("47,52,54", StandardWorkbenchColor.LIGHT_GRAY);
		RGB text = ConvertCSS.getConvertedRGB("204,204,204", StandardWorkbenchColor.LIGHT_GRAY);
		assertTrue(surface.red > 128 && text.red < 128);
	}

	@Test(expected = NumberFormatException.class)
	public void aMalformedColorIsRejected() {
		ConvertCSS.getConvertedRGB("a,b,c", StandardWorkbenchColor.DARK_GRAY);
	}
}
