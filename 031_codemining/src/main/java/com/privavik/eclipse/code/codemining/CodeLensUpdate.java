/*
 * Holds a batch of code lens entries together with the editor they belong to, and exposes the
 * editor's document, file and viewer through its adapters. It has no path-only form, so every
 * getter relies on a non-null editor.
 */
package com.privavik.eclipse.code.codemining;

import com.privavik.eclipse.code.core.engine.model.CodeLensEntry;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

public class CodeLensUpdate {
	private ITextEditor editor;
	private List<CodeLensEntry> entries;

	public CodeLensUpdate(ITextEditor editor, List<CodeLensEntry> entries) {
		this.editor = editor;
		this.entries = entries;
	}

	public ITextEditor getEditor() {
		return editor;
	}

	public IDocument getDocument() {
		return editor.getAdapter(IDocument.class);
	}

	public IFile getFile() {
		return editor.getAdapter(IFile.class);
	}

	public ITextViewer getViewer() {
		return editor.getAdapter(ITextViewer.class);
	}

	public List<CodeLensEntry> getEntries() {
		return entries;
	}

}
