package com.privavik.eclipse.server.ui.editor.preview;

import static org.junit.Assert.assertEquals;

import com.privavik.eclipse.code.ui.editor.CodeEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.junit.Test;

/**
 * The markdown preview follows the editor's text.
 */
public class ChangeNotifierTest {

	private static IDocument document;

	private static final List<String> shown = new ArrayList<>();

	/** The editor: only its document takes part. */
	public static class Editor extends CodeEditor {
		public IDocument getOpenedDocument() {
			return document;
		}
	}

	/** The preview: the user types once while it is being updated. */
	public static class Controller extends PreviewController {
		public void updateMarkDownPreview(String content) {
			shown.add(content);
			if (shown.size() == 1) {
				try {
					document.replace(document.getLength(), 0, "b");
				} catch (BadLocationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	@Test
	public void anEditMadeWhileThePreviewUpdatesIsShownByTheNextRun() throws Exception {
		java.lang.reflect.Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe"); //$NON-NLS-1$
		unsafe.setAccessible(true);
		sun.misc.Unsafe allocator = (sun.misc.Unsafe) unsafe.get(null);
		document = new Document("# a");
		ChangeNotifier notifier = new ChangeNotifier((CodeEditor) allocator.allocateInstance(Editor.class),
				(PreviewController) allocator.allocateInstance(Controller.class));
		try {
			document.replace(3, 0, "a");
			notifier.run(new NullProgressMonitor());
			notifier.run(new NullProgressMonitor());
		} finally {
			notifier.cancel();
			document.removeDocumentListener(notifier);
		}
		assertEquals(Arrays.asList("# aa", "# aab"), shown);
	}
}
