package com.privavik.eclipse.code.ui.editor;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.core.engine.model.LineColumnPosition;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

/**
 * The editor speaks to the engine in 1-based lines and columns and to the document in offsets.
 */
public class CodeDocumentUtilTest {

	private final IDocument doc = new Document("ab\ncde\nfghijklmnop");

	@Test
	public void offsetsAndEnginePositionsConvertBothWays() throws Exception {
		LineColumnPosition d = CodeDocumentUtil.fromOffset(doc, 4);
		assertEquals(2, d.getLine());
		assertEquals(2, d.getColumn());
		assertEquals(4, CodeDocumentUtil.toOffset(doc, d));
		assertEquals(0, CodeDocumentUtil.toOffset(doc, new LineColumnPosition(1, 1)));
	}

	@Test
	public void aColumnPastTheLineEndStopsAtThatLine() throws Exception {
		assertEquals(2, CodeDocumentUtil.toOffset(doc, new LineColumnPosition(5, 1)));
		assertEquals(6, CodeDocumentUtil.toOffset(doc, new LineColumnPosition(6, 2)));
	}

	@Test(expected = RuntimeException.class)
	public void anOffsetOutsideTheDocumentIsRefused() {
		CodeDocumentUtil.fromOffset(doc, 99);
	}
}
