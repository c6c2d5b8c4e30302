/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.LanguageServiceAccessor (LSP4E is not served by Maven
 * Central). LSP4E starts the language servers that its extensions declare for a document's content
 * type; that engine is not rebuilt here, so this stand-in has no servers to offer and answers an
 * empty list. Only the members the project's parts call.
 */
package org.eclipse.lsp4e;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.services.LanguageServer;

public final class LanguageServiceAccessor {

	private LanguageServiceAccessor() {
	}

	/** The started servers of the document whose capabilities pass the filter: none here. */
	public static CompletableFuture<List<LanguageServer>> getLanguageServers(IDocument document,
			Predicate<ServerCapabilities> filter) {
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	/** The wrappers of the servers started for the file whose capabilities pass the filter: none here. */
	public static Collection<LanguageServerWrapper> getLSWrappers(IFile file, Predicate<ServerCapabilities> request) {
		return Collections.emptyList();
	}
}
