package com.privavik.eclipse.lsp4j;

/**
 * The text around a position in a document, carried beside an LSP request so that the position
 * can be found again after the document has changed.
 */
public class PositionContext {
}
