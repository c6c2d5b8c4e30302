package com.privavik.eclipse.codetogether.utils;

import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.api.ICoreServices;
import com.privavik.eclipse.codetogether.api.ILSPConnectionProvider;
import com.privavik.eclipse.codetogether.apis.structs.CompletionAboutToBeInsertedParams;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.apis.structs.CompletionInsertedParams;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClCompletionService;
import com.privavik.eclipse.codetogether.idetoide.apis.IClEditingEvents;
import com.privavik.eclipse.codetogether.idetoide.lsp.LSPConnectionProvider;
import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.TypeHierarchyItem;

import java.util.Map;
import java.net.URI;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;

public class UICoreServices implements ICoreServices {

	public IFile toFile(String uri) {
		if (uri.startsWith("ctfile:/")) {
			uri = uri.replace("ctfile:/", "file:///");
		}
		if (uri.startsWith("file:///")) {
			// /file:/<user id>/
			int slashIndex = uri.indexOf('/', 9);
			int quoteIndex = uri.indexOf('"', 9);
			int end;
			if (slashIndex > 0 && quoteIndex > 0) {
				end = Math.min(slashIndex, quoteIndex);
			} else {
				end = Math.max(slashIndex, quoteIndex);
			}
			if (end < 0) {
				return null;
			}
			String uuid = uri.substring(8, end);
			ClIDEClientService client = ClIDEClientService
					.getClientFor(uuid);
			if (client != null) {
				return client.getConnection().toFile(uri);
			}
		}
		return null;
	}

	/**
	 * Parses the connection id the same way toFile does. It then drops the first segment of the
	 * connection's path and looks up the rest inside the connection project, returning null when
	 * the id or client is missing.
	 */
	public IResource toResource(String uri) {
		if (uri.startsWith("ctfile:/")) {
			uri = uri.replace("ctfile:/", "file:///");
		}
		if (uri.startsWith("file:///")) {
			// /file:/<user id>/
			int slashIndex = uri.indexOf('/', 9);
			int quoteIndex = uri.indexOf('"', 9);
			int end;
			if (slashIndex > 0 && quoteIndex > 0) {
				end = Math.min(slashIndex, quoteIndex);
			} else {
				end = Math.max(slashIndex, quoteIndex);
			}
			if (end < 0) {
				return null;
			}
			String uuid = uri.substring(8, end);
			ClIDEClientService client = ClIDEClientService
					.getClientFor(uuid);
			if (client != null) {
				IPath path = client.getConnection().toPath(uri);
				return client.getConnectionProject()
						.findMember(path.removeFirstSegments(1));
			}
		}
		return null;
	}

	public ILSPConnectionProvider getLSPConnectionProvider() {
		return LSPConnectionProvider.INSTANCE;
	}

	/**
	 * This method and the logging methods below pass straight through to the same-named static
	 * methods on CodeTogetherCore.
	 */
	public boolean isNetworkTracing() {
		return CodeTogetherCore.isNetworkTracing();
	}

	public void log(String message) {
		CodeTogetherCore.log(message);
	}

	public void log(String message, int severity) {
		CodeTogetherCore.log(message, severity);
	}

	public void log(String message, int severity, Throwable e) {
		CodeTogetherCore.log(message, severity, e);
	}

	public void log(String message, Throwable e) {
		CodeTogetherCore.log(message, e);
	}

	public Optional<ILog> logger() {
		return CodeTogetherCore.logger();
	}

	public void debug(String message) {
		CodeTogetherCore.debug(message);
	}

	public boolean isNetworkTracingToConsole() {
		return CodeTogetherCore.isNetworkTracingToConsole();
	}

	@Override
	public void log(Throwable e) {
		CodeTogetherCore.log(e);
	}

	/**
	 * Completes with true when the remote service returns an evaluation and false when it returns
	 * null, after processCompletion has applied the returned edits to item. With no client the
	 * future holds null rather than false. A failure in getting the service or in the remote call
	 * completes the future exceptionally. The item's sort text serves as the completion id here
	 * and in completionInserted.
	 */
	public CompletableFuture<Boolean> completionAboutToBeInserted(URI uri,
			Position p, PositionContext context, CompletionItem item) {
		ClIDEClientService client = ClIDEClientService.getClientFor(uri);
		if (client == null) {
			return CompletableFuture.completedFuture(null);
		}
		CompletableFuture<Boolean> result = new CompletableFuture<>();
		client.getService(IClCompletionService.class).thenAccept(service -> {
			String uriTxt = uri.toString().replace("ctfile:/", "file:///");
			CompletionAboutToBeInsertedParams params = new CompletionAboutToBeInsertedParams();
			params.setTextDocument(new TextDocumentIdentifier(uriTxt));
			params.setPosition(p);
			params.setId(item.getSortText());
			Contexts.setPositionContext(params, context);
			params.setParticipantId(getParticipantId(uri));
			service.completionAboutToBeInsertedV2(params)
					.thenAccept(evaluation -> {
						processCompletion(client, p, item, evaluation);
						result.complete(evaluation != null);
					}).exceptionally(ex -> {
						result.completeExceptionally(ex);
						return null;
					});
		}).exceptionally(ex -> {
			result.completeExceptionally(ex);
			return null;
		});
		return result;
	}

	public void completionInserted(URI uri, CompletionItem item) {
		ClIDEClientService client = ClIDEClientService.getClientFor(uri);
		if (client == null) {
			return;
		}
		// Fire-and-forget: nothing waits for the service, and failures are not reported back.
		client.getService(IClCompletionService.class).thenAccept(service -> {
			String uriTxt = uri.toString().replace("ctfile:/", "file:///");
			CompletionInsertedParams params = new CompletionInsertedParams();
			params.setTextDocument(new TextDocumentIdentifier(uriTxt));
			params.setId(item.getSortText());
			params.setParticipantId(getParticipantId(uri));
			service.completionInserted(params);
		});
	}

	public boolean isModifiedDuringThisSession(URI uri) {
		ClIDEClientService client = ClIDEClientService.getClientFor(uri);
		if (client == null) {
			return false;
		}
		try {
			String uriTxt = uri.toString().replace("ctfile:/", "file:///");
			// Blocks until the editing service is available; any failure is logged and treated as
			// not modified.
			return client
					.getService(IClEditingEvents.class).get()
							.isModifiedDuringThisSession(uriTxt);
		} catch (Exception e) {
			CodeTogetherCore.log(e);
			return false;
		}
	}

	/**
	 * Returns null when no client owns the URI or the client has no connection yet.
	 */
	public String getParticipantId(URI uri) {
		ClIDEClientService client = ClIDEClientService.getClientFor(uri);
		if (client == null) {
			return null;
		}
		IClBackendConnection connection = client.getConnection();
		if (connection == null) {
			return null;
		}
		return client.getConnection().getParticipantID();
	}

	/**
	 * Falls back to the uri entry of the additional properties when the params carry no text
	 * document. getNow(null) does not wait, so if the editing service is not ready the params are
	 * left without a context.
	 */
	public void injectPositionContext(TextDocumentPositionParams position) {
		String uri;
		if (position.getTextDocument() != null) {
			uri = position.getTextDocument().getUri();
		} else {
			Map<String, String> extras = Contexts.getAdditionalProperties(position);
			uri = extras == null ? null : extras.get("uri");
		}
		ClIDEClientService client = ClIDEClientService.getClientFromURI(uri);
		if (client == null) {
			return;
		}
		IClEditingEvents editing = client
				.getService(IClEditingEvents.class).getNow(null);
		if (editing != null) {
			editing.injectPositionContext(uri, position);
		}
	}

	public void injectView(String viewID, String... defaultSiblingIDs) {
		InjectViewInPerspective.injectView(viewID, defaultSiblingIDs);
	}

	public void injectPositionContext(CodeActionParams actionParams) {
		Range range = actionParams.getRange();
		if (range == null || range.getStart().getLine() != range.getEnd().getLine()) {
			// only single-line ranges get a position context
			return;
		}
		// Builds position params at the start of the range, injects a context into them, then
		// copies that context onto the code action params.
		TextDocumentPositionParams fakeParams = new TextDocumentPositionParams();
		fakeParams.setTextDocument(new TextDocumentIdentifier(actionParams.getTextDocument().getUri()));
		fakeParams.setPosition(actionParams.getRange().getStart());
		injectPositionContext(fakeParams);
		Contexts.setPositionContext(actionParams, Contexts.getPositionContext(fakeParams));
	}

	/**
	 * Returns -1 when no client owns the URI or its editing service is not yet available;
	 * otherwise returns whatever the service resolves.
	 */
	public int resolveRangeContext(Location location) {
		String uri = location.getUri();
		ClIDEClientService client = ClIDEClientService.getClientFromURI(uri);
		if (client == null) {
			return -1;
		}
		IClEditingEvents editing = client
				.getService(IClEditingEvents.class).getNow(null);
		if (editing != null) {
			return editing.resolveRangeContext(uri, location.getRange(),
					Contexts.getRangeContext(location));
		}
		return -1;
	}

	public int resolveRangeContext(String uri, TextEdit textEdit) {
		ClIDEClientService client = ClIDEClientService.getClientFromURI(uri);
		if (client == null) {
			return -1;
		}
		IClEditingEvents editing = client
				.getService(IClEditingEvents.class).getNow(null);
		if (editing != null) {
			if (uri.startsWith("ctfile:/")) {
				uri = uri.replace("ctfile:/", "file:///");
			}
			return editing.resolveRangeContext(uri, textEdit.getRange(),
					Contexts.getRangeContext(textEdit));
		}
		return -1;
	}
	
	/**
	 * Resolves both the full range and the selection range, but their results are not used; 0 only
	 * signals that the editing service was reached.
	 */
	public int resolveRangeContext(TypeHierarchyItem item) {
		String uri = item.getUri();
		ClIDEClientService client = ClIDEClientService.getClientFromURI(uri);
		if (client == null) {
			return -1;
		}
		IClEditingEvents editing = client
				.getService(IClEditingEvents.class).getNow(null);
		if (editing != null) {
			editing.resolveRangeContext(uri, item.getRange(),
					Contexts.getRangeContext(item));
			editing.resolveRangeContext(uri, item.getSelectionRange(),
					Contexts.getSelectionRangeContext(item));
			return 0;
		}
		return -1;
	}

	/**
	 * Works like the TypeHierarchyItem variant: both ranges are resolved, and 0 means the editing
	 * service was available.
	 */
	public int resolveRangeContext(CallHierarchyItem item) {
		String uri = item.getUri();
		ClIDEClientService client = ClIDEClientService.getClientFromURI(uri);
		if (client == null) {
			return -1;
		}
		IClEditingEvents editing = client
				.getService(IClEditingEvents.class).getNow(null);
		if (editing != null) {
			editing.resolveRangeContext(uri, item.getRange(),
					Contexts.getRangeContext(item));
			editing.resolveRangeContext(uri, item.getSelectionRange(),
					Contexts.getSelectionRangeContext(item));
			return 0;
		}
		return -1;
	}

	/**
	 * Copies the remote evaluation into item, decrypting in place the new text of the main edit
	 * and of each additional edit. Texts that are null, empty or one character long pass through
	 * unchanged. A null evaluation changes nothing, and item keeps its own edits wherever the
	 * evaluation has none.
	 */
	private void processCompletion(ClIDEClientService client, Position initial,
			CompletionItem item, CompletionEvaluation evaluation) {
		if (evaluation == null) {
			return;
		}
		if (evaluation.textEdit != null) {
			if (evaluation.textEdit.getNewText() != null
					&& evaluation.textEdit.getNewText().length() > 1) {
				evaluation.textEdit.setNewText(client.getConnection()
						.decrypt(evaluation.textEdit.getNewText(), false));
			}
			item.setTextEdit(Either.forLeft(evaluation.textEdit));
		}
		if (evaluation.additionalTextEdits != null
				&& evaluation.additionalTextEdits.length > 0) {
			for (int i = 0; i < evaluation.additionalTextEdits.length; i++) {
				TextEdit textEdit = evaluation.additionalTextEdits[i];
				if (textEdit.getNewText() != null
						&& textEdit.getNewText().length() > 1) {
					textEdit.setNewText(client.getConnection()
							.decrypt(textEdit.getNewText(), false));
				}
			}
			// Arrays.asList wraps the array, so item's list is fixed in size and shares the
			// already decrypted edit objects.
			item.setAdditionalTextEdits(
					Arrays.asList(evaluation.additionalTextEdits));
		}
	}

}
