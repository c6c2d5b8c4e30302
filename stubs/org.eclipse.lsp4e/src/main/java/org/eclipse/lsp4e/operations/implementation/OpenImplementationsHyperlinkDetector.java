/*
 * Stand-in for LSP4E's org.eclipse.lsp4e.operations.implementation.OpenImplementationsHyperlinkDetector
 * (LSP4E is not served by Maven Central): the same as the declaration detector, for the
 * implementations that the document's language servers report.
 */
package org.eclipse.lsp4e.operations.implementation;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.lsp4e.operations.declaration.OpenDeclarationHyperlinkDetector;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.services.LanguageServer;

public class OpenImplementationsHyperlinkDetector extends OpenDeclarationHyperlinkDetector {

	@Override
	protected boolean canAnswer(ServerCapabilities capabilities) {
		return capabilities.getImplementationProvider() != null;
	}

	@Override
	protected List<? extends Location> ask(LanguageServer server, TextDocumentPositionParams params) throws Exception {
		var answer = server.getTextDocumentService().implementation(new ImplementationParams(params.getTextDocument(), params.getPosition())).get(2, TimeUnit.SECONDS);
		return answer == null || answer.isRight() ? List.of() : answer.getLeft();
	}
}
