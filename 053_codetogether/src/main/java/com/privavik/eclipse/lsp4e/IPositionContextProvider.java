package com.privavik.eclipse.lsp4e;

import com.privavik.eclipse.lsp4j.PositionContext;

import org.eclipse.jface.text.IDocument;

/**
 * Turns an offset in a document into the text around it (a position context) and back, so that a
 * position sent with a language request can be found again after the document has changed.
 */
public interface IPositionContextProvider {

	PositionContext toContext(IDocument document, int offset);

	int toOffset(IDocument document, PositionContext context);
}
