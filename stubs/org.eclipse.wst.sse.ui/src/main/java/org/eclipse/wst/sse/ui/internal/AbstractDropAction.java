// Stand-in for the WTP structured source editing UI (org.eclipse.wst.sse.ui), which no registry
// serves: only the members the parts call.
package org.eclipse.wst.sse.ui.internal;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.ui.IEditorPart;

/**
 * An action run when data is dropped onto a structured source editor: it says whether it takes the
 * dropped data, and does the drop on the target editor (true when it handled it).
 */
public abstract class AbstractDropAction {

	public boolean isSupportedData(Object data) {
		return true;
	}

	public abstract boolean run(DropTargetEvent event, IEditorPart targetEditor);

	/** Puts text in place of the text editor's selection; false when the editor is no text editor or is read-only. */
	protected boolean insert(String text, IEditorPart editor) {
		org.eclipse.ui.texteditor.ITextEditor textEditor = editor instanceof org.eclipse.ui.texteditor.ITextEditor
				? (org.eclipse.ui.texteditor.ITextEditor) editor : editor == null ? null : editor.getAdapter(org.eclipse.ui.texteditor.ITextEditor.class);
		if (textEditor == null || !textEditor.isEditable())
			return false;
		org.eclipse.jface.text.IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		org.eclipse.jface.viewers.ISelection selection = textEditor.getSelectionProvider().getSelection();
		if (document == null || !(selection instanceof org.eclipse.jface.text.ITextSelection))
			return false;
		org.eclipse.jface.text.ITextSelection range = (org.eclipse.jface.text.ITextSelection) selection;
		try {
			document.replace(range.getOffset(), range.getLength(), text);
		} catch (org.eclipse.jface.text.BadLocationException e) {
			return false;
		}
		textEditor.selectAndReveal(range.getOffset() + text.length(), 0);
		return true;
	}
}
