package com.privavik.eclipse.inlinesearch.editor.findreplace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.junit.Test;

/** The matching that the inline find/replace bar runs on each keystroke. */
public class FindOccurencesTest {

	private static final Document DOC = new Document("Foo foo food\nbar foo.");

	@Test
	public void findsAllMatchesAndStepsThroughThemWithWrapAround() {
		FindOccurences occ = new FindOccurences(DOC, null, "foo", false, false, false);
		assertEquals(4, occ.getOccurencesCount());
		assertEquals(new Position(4, 3), occ.findNext(1));
		assertEquals(new Position(0, 3), occ.findNext(20)); // past the last match: wraps to the first
		assertEquals(new Position(17, 3), occ.findPrevious(0)); // before the first: wraps to the last
		assertEquals(2, occ.getOccurenceIndex(4, 3));
		assertNull(occ.getOccurence(5));
	}

	@Test
	public void optionsNarrowTheMatches() {
		assertEquals(3, new FindOccurences(DOC, null, "foo", true, false, false).getOccurencesCount());
		assertEquals(3, new FindOccurences(DOC, null, "foo", false, true, false).getOccurencesCount());
		// without the regex option the dot is literal
		assertEquals(1, new FindOccurences(DOC, null, "foo.", false, false, false).getOccurencesCount());
		assertEquals(2, new FindOccurences(DOC, null, "^\\w+", false, false, true).getOccurencesCount());
	}

	@Test
	public void blockRegionKeepsOnlyMatchesInside() {
		FindOccurences occ = new FindOccurences(DOC, new Position(2, 8), "foo", false, false, false);
		assertEquals(1, occ.getOccurencesCount()); // "Foo" and "food" cross the block's edges
		assertEquals(2, occ.getAnnotations().length); // the block itself is marked too
	}

	@Test
	public void emptySearchFindsNothing() {
		FindOccurences occ = new FindOccurences(DOC, null, "", false, false, false);
		assertEquals(0, occ.getOccurencesCount());
		assertEquals(new Position(3, 0), occ.findNext(3));
	}
}
