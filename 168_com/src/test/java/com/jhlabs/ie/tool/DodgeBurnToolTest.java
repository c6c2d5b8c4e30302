package com.jhlabs.ie.tool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The image editor's dodge and burn tools: dodge moves each colour channel a tenth of the way to white, burn takes a
 * tenth off it; neither touches the alpha.
 */
public class DodgeBurnToolTest {

	@Test
	public void dodgeLightensEachChannelAndKeepsAlpha() {
		DodgeTool dodge = new DodgeTool();
		assertEquals(0x80747474, dodge.doPixel(0x80646464)); // 100 -> 255 - (int) (155 * .9) = 116
		assertEquals(0xff1a1aff, dodge.doPixel(0xff0000ff)); // 0 -> 255 - (int) (255 * .9) = 26, 255 stays
	}

	@Test
	public void burnDarkensEachChannelAndKeepsAlpha() {
		BurnTool burn = new BurnTool();
		assertEquals(0x40b45a00, burn.doPixel(0x40c86400)); // 200 -> 180, 100 -> 90, 0 stays
		assertEquals(0xff000000, burn.doPixel(0xff000000));
	}
}
