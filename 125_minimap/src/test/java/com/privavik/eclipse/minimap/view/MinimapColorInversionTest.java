package com.privavik.eclipse.minimap.view;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * The dark-theme recolouring of the minimap: a dark text colour is replaced by one of the
 * opposite brightness, with what a clamped channel loses handed to the others.
 */
public class MinimapColorInversionTest {

	@Test
	public void blackAndWhiteSwapAndGreyKeepsItsHue() {
		assertArrayEquals(new int[] { 255, 255, 255 }, MinimapCanvas.invert(new int[] { 0, 0, 0 }));
		assertArrayEquals(new int[] { 0, 0, 0 }, MinimapCanvas.invert(new int[] { 255, 255, 255 }));
		assertArrayEquals(new int[] { 155, 155, 155 }, MinimapCanvas.invert(new int[] { 100, 100, 100 }));
	}

	@Test
	public void oneClampedChannelSharesItsOverflowWithTheOthers() {
		assertArrayEquals(new int[] { 255, 134, 134 }, MinimapCanvas.invert(new int[] { 200, 20, 20 }));
	}

	@Test
	public void twoClampedChannelsGiveTheirOverflowToTheThird() {
		assertArrayEquals(new int[] { 255, 255, 49 }, MinimapCanvas.invert(new int[] { 100, 100, 5 }));
		assertArrayEquals(new int[] { 255, 49, 255 }, MinimapCanvas.invert(new int[] { 100, 5, 100 }));
		assertArrayEquals(new int[] { 49, 255, 255 }, MinimapCanvas.invert(new int[] { 5, 100, 100 }));
	}
}
