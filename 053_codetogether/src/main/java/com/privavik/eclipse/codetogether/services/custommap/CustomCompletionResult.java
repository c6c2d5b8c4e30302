/*
 * Carries a completion produced by a custom mapper: the text to insert, its length and column, and
 * extra edits to apply alongside it.
 */
package com.privavik.eclipse.codetogether.services.custommap;

import org.eclipse.lsp4j.TextEdit;

public class CustomCompletionResult {
	public String insertText;
	public int insertLength;
	public int insertTextColumn;
	public TextEdit[] additionalTextEdits;
}
