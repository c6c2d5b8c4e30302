package com.privavik.eclipse.webdesigner3.src;

import org.eclipse.jface.text.ITextSelection;

/**
 * Told when the selection in the source page changes.
 */
public interface ISourceEditorListener {

	void editorSelectionChanged(ITextSelection theSelection);
}
