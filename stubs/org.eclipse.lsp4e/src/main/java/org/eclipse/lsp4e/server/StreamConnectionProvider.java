/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.server.StreamConnectionProvider (LSP4E is not served by
 * Maven Central): the streams of one language server connection, as the project's providers
 * implement them.
 */
package org.eclipse.lsp4e.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.eclipse.lsp4j.jsonrpc.messages.Message;
import org.eclipse.lsp4j.services.LanguageServer;

public interface StreamConnectionProvider {

	void start() throws IOException;

	InputStream getInputStream();

	OutputStream getOutputStream();

	InputStream getErrorStream();

	void stop();

	Object getInitializationOptions(URI rootUri);

	String getTrace(URI rootUri);

	void handleMessage(Message message, LanguageServer languageServer, URI rootURI);
}
