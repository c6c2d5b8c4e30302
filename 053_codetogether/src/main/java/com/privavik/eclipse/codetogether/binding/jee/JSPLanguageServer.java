package com.privavik.eclipse.codetogether.binding.jee;

import com.privavik.eclipse.codetogether.binding.generic.GenericLanguageServer;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * The binding for JSP pages: completion from the JSP editor's content assist, its proposals kinded
 * as JSP and markup proposals; other requests answer as the generic binding does.
 */
public class JSPLanguageServer extends GenericLanguageServer {

	@Override
	public boolean handles(TextDocumentIdentifier document) {
		return document.getUri().toLowerCase().endsWith(".jsp");
	}

	@Override
	protected AbstractCompletionHandler createCompletionHandler(SourceViewer sourceViewer,
			SourceViewerConfiguration configuration) {
		return new JSPCompletionHandler(sourceViewer, configuration);
	}
}
