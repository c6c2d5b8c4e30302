/*
 * Completion outcome as LSP text edits: the main edit plus any extra edits applied with it.
 */
package com.privavik.eclipse.codetogether.apis.structs;

import org.eclipse.lsp4j.TextEdit;

public class CompletionEvaluation {
	public TextEdit textEdit;
	public TextEdit[] additionalTextEdits;

}
