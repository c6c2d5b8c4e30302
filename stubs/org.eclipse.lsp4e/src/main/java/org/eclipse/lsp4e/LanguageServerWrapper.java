/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.LanguageServerWrapper (LSP4E is not served by Maven
 * Central): one language server that LSP4E starts, with only the members the project's parts
 * call. This stand-in starts no servers (see LanguageServiceAccessor), so a wrapper holds a server
 * that is handed in.
 */
package org.eclipse.lsp4e;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.services.LanguageServer;

public class LanguageServerWrapper {

	private final CompletableFuture<LanguageServer> server;

	public LanguageServerWrapper(CompletableFuture<LanguageServer> server) {
		this.server = server;
	}

	/** True while the server is started and has not failed. */
	public boolean isActive() {
		return server.isDone() && !server.isCompletedExceptionally();
	}

	/** The server once it has answered initialize. */
	CompletableFuture<LanguageServer> getInitializedServer() {
		return server;
	}
}
