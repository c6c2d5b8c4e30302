package com.privavik.eclipse.javascript.tern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/** The editor selection the JavaScript editor hands the outline through the Tern bridge. */
public class TernBridgeTest {

	private final Shell shell = new Shell(Display.getDefault());

	@After
	public void tearDown() {
		shell.dispose();
	}

	@Test
	public void theCaretIsMappedFromTheWidgetToTheDocument() throws Exception {
		SourceViewer viewer = new SourceViewer(shell, null, SWT.NONE);
		viewer.setDocument(new Document("var a;\nfunction f() {}\n"));
		// the widget shows the second line only: its caret 3 is the document's offset 10
		viewer.setVisibleRegion(7, 15);
		viewer.getTextWidget().setCaretOffset(3);

		assertEquals(10, new TernBridge().getEditorSelection(viewer).getSourceRange().getOffset());
		assertNull(new TernBridge().getEditorSelection(null));
	}
}
