// Stand-in for JST's org.eclipse.jst.pagedesigner (served by no registry): the web page editor, a multi-page editor over
// one page whose source page is a structured text editor; subclasses make the pages. Saving goes to the source editor.
package org.eclipse.jst.pagedesigner.editors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.wst.sse.ui.StructuredTextEditor;

public abstract class HTMLEditor extends MultiPageEditorPart implements IHTMLEditor {

	private StructuredTextEditor textEditor;

	/** The source editor of the page (made on first call). */
	public StructuredTextEditor getTextEditor() {
		if (textEditor == null)
			textEditor = new StructuredTextEditor();
		return textEditor;
	}

	/** The page's text as the source editor holds it, or null before the source editor is initialized. */
	public IDocument getDocument() {
		StructuredTextEditor editor = getTextEditor();
		if (editor.getDocumentProvider() == null || editor.getEditorInput() == null)
			return null;
		return editor.getDocumentProvider().getDocument(editor.getEditorInput());
	}

	public void doSave(IProgressMonitor monitor) {
		getTextEditor().doSave(monitor);
	}

	public void doSaveAs() {
		getTextEditor().doSaveAs();
		setInput(getTextEditor().getEditorInput());
	}

	public boolean isSaveAsAllowed() {
		return true;
	}
}
