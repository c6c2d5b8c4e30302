/*
 * Answers completion requests for shared editors. Each request is resolved to a position, '>'
 * triggers are dropped outside markup files, and the open source viewer is looked up by document
 * URI. A subclass then builds a completion handler for that viewer, tagged with the requesting
 * participant's id, and the request is delegated to it. computeAsync lets subclasses run work
 * off-thread, with the LSP cancel checker exposed as an Eclipse progress monitor.
 */
package com.privavik.eclipse.codetogether.binding;

import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import com.privavik.eclipse.codetogether.utils.CancellableProgressMonitor;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.jsonrpc.CancelChecker;
import org.eclipse.lsp4j.jsonrpc.CompletableFutures;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import com.privavik.eclipse.lsp4j.Contexts;
import java.util.Map;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public abstract class AbstractDelegateLanguageHandler implements IDelegateLanguageHandler {

	@Override
	public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(final CompletionParams params) {
		// This runs before any early return, so every request passes through it, including the
		// ones filtered out below.
		EditorUtils.resolvePositionContext(params);
		// '>' only triggers completion in markup documents
		if (params.getContext() != null && ">".equals(params.getContext().getTriggerCharacter())) {
			String name = params.getTextDocument().getUri().toLowerCase();
			// The URI is lowercased first, so a URI ending in "Page.HTML" passes the check. A '>'
			// typed in a URI ending in "Main.java" gets an empty list.
			boolean isXMLType = name.endsWith(".xml") || name.endsWith(".html") || name.endsWith(".xhtml")
					|| name.endsWith(".jsp");
			if (!isXMLType) {
				return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
			}
		}
		AbstractCompletionHandler completionHandler = getCompletionHandler(params);
		if (completionHandler != null) {
			// Only the position is passed on here, because the document was already chosen through
			// the viewer lookup.
			return completionHandler.getCompletionItems(params.getPosition());
		}
		// When no viewer is open for the URI, the caller gets a completed empty list rather than a
		// failed future.
		return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
	}

	@Override
	public CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(TextDocumentIdentifier document,
			Position p, String id) {
		// The document is ignored here; the lookup uses only the position and the completion id.
		return AbstractCompletionHandler.completionAboutToBeInserted(p, id);
	}

	@Override
	public void hideCompletionPopup(TextDocumentIdentifier document) {
	}

	protected abstract AbstractCompletionHandler createCompletionHandler(SourceViewer sourceViewer,
			SourceViewerConfiguration configuration);

	/**
	 * lsp4j runs the code asynchronously and gives it a CancelChecker. Cancelling the returned
	 * future makes the checker report cancellation, which the code can poll through the wrapping
	 * monitor.
	 */
	protected <R> CompletableFuture<R> computeAsync(Function<IProgressMonitor, R> code) {
		return CompletableFutures.computeAsync(cc -> {
			return code.apply(toMonitor(cc));
		});
	}

	protected IProgressMonitor toMonitor(CancelChecker checker) {
		return new CancellableProgressMonitor(checker);
	}

	private AbstractCompletionHandler getCompletionHandler(CompletionParams params) {
		String uri = params.getTextDocument().getUri();
		Optional<SourceViewer> sourceViewer = EditorUtils.getSourceViewer(uri);
		Optional<SourceViewerConfiguration> sourceViewerConfiguration = EditorUtils.getSourceViewerConfiguration(uri);
		if (sourceViewer.isPresent()) {
			AbstractCompletionHandler completionHandler = createCompletionHandler(sourceViewer.get(),
					sourceViewerConfiguration.get());
			Map<String, String> extras = Contexts.getAdditionalProperties(params);
			// The participant id is null when the params carry no extra properties or no
			// "participantId" key.
			completionHandler.setParticipantId(extras == null ? null : extras.get("participantId"));
			return completionHandler;
		}
		return null;
	}

}
