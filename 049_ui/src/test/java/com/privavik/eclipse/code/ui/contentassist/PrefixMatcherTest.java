package com.privavik.eclipse.code.ui.contentassist;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.IRegion;
import org.junit.Test;

/** Highlighted regions index into the whole label. */
public class PrefixMatcherTest {

	@Test
	public void aLabelWithTwoDotsIsHighlightedAfterItsFirstDot() {
		PrefixMatcher matcher = new PrefixMatcher(false);
		matcher.updatePattern("b");
		IRegion[] regions = matcher.getMatchRegions("a.b.c");
		assertEquals(1, regions.length);
		assertEquals(2, regions[0].getOffset());
	}
}
