package com.privavik.eclipse.webclipse.slack.popup.actions;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The text selection of an editor, widened on request to the whole lines it touches. Line
 * indexes are zero-based.
 */
public class TexSelections {

	private final ITextEditor editor;
	private final IDocument document;
	private final ITextSelection textSelection;
	private int startLine;
	private int endLine;

	public TexSelections(ITextEditor editor) {
		this.editor = editor;
		this.document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		this.textSelection = (ITextSelection) editor.getSelectionProvider().getSelection();
		this.startLine = textSelection.getStartLine();
		this.endLine = textSelection.getEndLine();
	}

	/**
	 * Selects, in the editor, every line from the first to the last line of the selection.
	 */
	public void selectCompleteLines() throws BadLocationException {
		int offset = document.getLineOffset(startLine);
		editor.getSelectionProvider().setSelection(new TextSelection(document, offset, lineEnd(endLine) - offset));
	}

	/**
	 * The text of the lines from the first to the last line of the selection, without the last
	 * line's delimiter.
	 */
	public String getCompleteLines() throws BadLocationException {
		int offset = document.getLineOffset(startLine);
		return document.get(offset, lineEnd(endLine) - offset);
	}

	/** The selection as it was when this object was made. */
	public ITextSelection getTextSelection() {
		return textSelection;
	}

	public int getStartLineIndex() {
		return startLine;
	}

	public int getEndLineIndex() {
		return endLine;
	}

	/** End offset of a line, before its delimiter. */
	private int lineEnd(int line) throws BadLocationException {
		return document.getLineOffset(line) + document.getLineInformation(line).getLength();
	}
}
