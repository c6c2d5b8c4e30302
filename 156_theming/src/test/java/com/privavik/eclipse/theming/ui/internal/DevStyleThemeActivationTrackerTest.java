package com.privavik.eclipse.theming.ui.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The theme tracker's colour inversion and stylesheet values, which a dark theme's editor colours
 * come from (the DevStyle Themes page, the welcome dialogs and the Darkest Dark page refresh them
 * through the tracker): a colour becomes one of the opposite brightness, what a clamped channel
 * loses going to the others.
 */
public class DevStyleThemeActivationTrackerTest {

	@Test
	public void blackAndWhiteSwapAndGreyKeepsItsHue() {
		assertArrayEquals(new int[] { 255, 255, 255 }, DevStyleThemeActivationTracker.invert(new int[] { 0, 0, 0 }));
		assertArrayEquals(new int[] { 0, 0, 0 }, DevStyleThemeActivationTracker.invert(new int[] { 255, 255, 255 }));
		assertArrayEquals(new int[] { 155, 155, 155 }, DevStyleThemeActivationTracker.invert(new int[] { 100, 100, 100 }));
	}

	@Test
	public void aClampedChannelHandsItsOverflowToTheOthers() {
		assertArrayEquals(new int[] { 255, 127, 127 }, DevStyleThemeActivationTracker.invert(new int[] { 255, 0, 0 }));
		assertArrayEquals(new int[] { 255, 255, 134 }, DevStyleThemeActivationTracker.invert(new int[] { 60, 60, 0 }));
		assertArrayEquals(new int[] { 134, 255, 255 }, DevStyleThemeActivationTracker.invert(new int[] { 0, 60, 60 }));
		assertArrayEquals(new int[] { 255, 134, 255 }, DevStyleThemeActivationTracker.invert(new int[] { 60, 0, 60 }));
	}

	@Test
	public void aStylesheetValueEndsAtItsClosingQuote() {
		DevStyleThemeActivationTracker tracker = new DevStyleThemeActivationTracker();
		assertEquals("1,2,3", tracker.getValue("'a=1,2,3'", 2));
		assertEquals("", tracker.getValue("'a='", 2));
		assertEquals("#1e1f22", tracker.getValue("'background=#1e1f22'", 11));
		assertEquals("xyz", tracker.getValue("a=xyz;", 1)); // no closing quote: the line's last character goes
	}
}
