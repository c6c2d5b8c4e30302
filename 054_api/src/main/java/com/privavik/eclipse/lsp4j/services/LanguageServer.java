package com.privavik.eclipse.lsp4j.services;

import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate;

/**
 * A language server whose text document service also answers typeHierarchy.
 */
public interface LanguageServer extends org.eclipse.lsp4j.services.LanguageServer {

	@Override
	@JsonDelegate
	TextDocumentService getTextDocumentService();
}
