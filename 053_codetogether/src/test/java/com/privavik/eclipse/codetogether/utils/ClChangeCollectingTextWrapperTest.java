package com.privavik.eclipse.codetogether.utils;

import static org.junit.Assert.assertEquals;

import org.eclipse.jface.text.Document;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.junit.Test;

/** Edits of a joined session's file collected as changes for the code engine, which applies them in turn. */
public class ClChangeCollectingTextWrapperTest {

	@Test
	public void laterChangeIsPlacedAfterAnEarlierInsertedLine() {
		ClChangeCollectingTextWrapper wrapper = new ClChangeCollectingTextWrapper("ctfile:/u/a.txt", null, null,
				new Document("a\nb\nc"), null, null);
		wrapper.replace(0, 1, "x\n");
		wrapper.replace(3, 1, "B");
		assertEquals(new Range(new Position(2, 0), new Position(2, 1)), wrapper.getChanges().get(1).range);
	}
}
