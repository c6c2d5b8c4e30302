package com.privavik.eclipse.javascript.tern.coderegions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The embedded script regions the validators check: their text keeps its length, so messages map back to the
 * document.
 */
public class JSCodeRegionTest {

	@Test
	public void quotedAttributeBecomesAFunctionBodyAtTheSameDocumentOffsets() throws Exception {
		JSCodeRegion region = new JSCodeRegion(100, 7, "\"go(1)\"", JSCodeRegion.Type.HTML_ATTR, false);
		assertEquals("(function(){go(1)})()", region.getContents());
		// index 12 of the contents (the 'g') is the document offset just after the opening quote
		assertEquals(101, region.getOffset() + 12);
		assertFalse(region.validateWithWarning());
	}

	@Test
	public void templateExpressionsBecomeIdentifiersOfTheSameLengthAndOnlyWarn() throws Exception {
		String script = "var a = ${bean.value}; <![CDATA[ x(); ]]>";
		JSCodeRegion region = new JSCodeRegion(0, script.length(), script, JSCodeRegion.Type.HTML_SCRIPT, false);
		assertEquals(script.length(), region.getContents().length());
		assertTrue(region.getContents().startsWith("var a = _$tag_       ;"));
		assertFalse(region.getContents().contains("CDATA"));
		assertTrue(region.validateWithWarning());
	}

	@Test
	public void aPebbleScriptKeepsNestedIndexingAndLosesTheWholeCdataEnd() throws Exception {
		String script = "var v = a[b[0]]; <![CDATA[ x(); ]]>";
		JSCodeRegion region = new JSCodeRegion(0, script.length(), script, JSCodeRegion.Type.PEBBLE_SCRIPT, false);
		assertEquals("var v = a[b[0]];           x();    ", region.getContents());
	}
}
