/*
 * Answers editor language requests for CodeMix files by passing each LSP call to one of five
 * provider objects and converting the result back into LSP types. handles decides whether a
 * document belongs here by checking its open editor and its file extension. Symbol, definition,
 * reference, hover and completion requests share one pattern: shift the zero-based LSP position to
 * the engine's one-based DocumentPosition, require an existing workspace IFile, and bridge the
 * provider's future into a new one so that results and failures both reach the caller. Formatting
 * edits the open document and notifies listeners instead of returning edits, and the other
 * requests answer at once with empty or null results.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.model.DocumentPosition;
import com.privavik.eclipse.code.core.engine.model.SupportedLanguage;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.languages.LanguagesService;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IEditingEvents;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.binding.IDelegateLanguageHandler;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.ui.IDEClientService;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionList;
import org.eclipse.lsp4j.CompletionParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.MarkupContent;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

public class CodeMixLanguageServer implements IDelegateLanguageHandler {
	/**
	 * Each provider is created once with this handler and reused for every later request of its
	 * kind.
	 */
	private CodeMixDefinitionProvider definitionProvider = new CodeMixDefinitionProvider();
	private CodeMixReferencesProvider referencesProvider = new CodeMixReferencesProvider();
	private CodeMixSymbolProvider symbolProvider = new CodeMixSymbolProvider();
	private CodeMixCompletionProvider completionProvider = new CodeMixCompletionProvider();
	private CodeMixHoverProvider hoverProvider = new CodeMixHoverProvider();

	@Override
	public boolean handles(TextDocumentIdentifier document) {
		IFile file = null;

		// A URI that cannot be mapped to a file, whether the lookup returns null or throws, means
		// the document is not handled.
		try {
			file = EclipseFileSystem.toFile(document.getUri());
			if (file == null) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}

		final IFile f = file;
		AtomicReference<IEditorPart> editor = new AtomicReference<>();
		// The editor lookup runs on the SWT display thread through syncExec, which blocks until it
		// finishes, so the AtomicReference already holds the result when it is read below. For a
		// file that does not exist no lookup runs and the reference stays null.
		if (file != null && file.exists()) {
			Display.getDefault().syncExec(() -> {
				editor.set(EditorUtils.getPrimaryPartFor(f));
			});
		}

		IEditorPart ed = editor.get();
		// An open editor of any other type rejects the file, while having no open editor at all
		// still lets the extension check decide.
		if (ed != null && !(ed instanceof CodeEditor)) {
			return false;
		}

		// The file is handled as soon as its name ends with any extension of any supported
		// language, compared as a plain suffix.
		for (SupportedLanguage l : LanguagesService.getInstance().getSupportedLanguages()) {
			Optional<String> language = this.findSupportedExtension(file.getName(), l);
			if (language.isPresent()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public CompletableFuture<Object> shutdown() {
		// Nothing is held open here, so shutdown completes at once with a placeholder object.
		return CompletableFuture.completedFuture(new Object());
	}

	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {

		// A separate future is returned so the provider's answer can be rewrapped. The
		// exceptionally branch passes on both provider failures and exceptions thrown while
		// mapping; without it this future would never complete on error.
		CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> result = new CompletableFuture<>();

		String uri = params.getTextDocument().getUri();

		IResource resource = EclipseFileSystem.toResource(uri);
		// Only an existing workspace file is queried; anything else gets an already completed
		// empty list.
		if (resource instanceof IFile && resource.exists()) {
			this.symbolProvider.getSymbols((IFile)resource).thenAccept(
					symbols -> { 
								// The provider gives flat SymbolInformation entries, so each one
								// is wrapped as the left side of the Either.
								result.complete(symbols.stream().map(s -> Either.<SymbolInformation, DocumentSymbol>forLeft(s)).collect(Collectors.toList()));	
							}).exceptionally(e -> {
								result.completeExceptionally(e);
								return null;
							});
			return result;
		}

		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
			TextDocumentPositionParams params) {
		EditorUtils.resolvePositionContext(params);
		
		CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> result = new CompletableFuture<>(); 
			
		DocumentPosition position = new DocumentPosition();
		position.setLine(params.getPosition().getLine() + 1);
		position.setColumn(params.getPosition().getCharacter() + 1);

		String uri = params.getTextDocument().getUri();

		IResource resource = EclipseFileSystem.toResource(uri);
		if (resource instanceof IFile && resource.exists()) {
			this.definitionProvider.getDefinitions((IFile)resource, position).thenAccept(
					resultLocations -> {
								resultLocations.forEach(l -> {
									// Each returned location is passed to injectRangeContext
									// before the list is handed back. An exception there fails the
									// returned future through the exceptionally branch.
									EditorUtils.injectRangeContext(l);
								});
								
								result.complete(Either.forLeft(resultLocations));
					}).exceptionally(e -> {
						result.completeExceptionally(e);
						return null;
					});
			return result;
		}

		return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));

	}

	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(
			ImplementationParams params) {
		// Implementation lookups are not sent to any provider and always report no locations.
		return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
	}

	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
		EditorUtils.resolvePositionContext(params);
		
		CompletableFuture<List<? extends Location>> result = new CompletableFuture<>();
		
		DocumentPosition position = new DocumentPosition();
		position.setLine(params.getPosition().getLine() + 1);
		position.setColumn(params.getPosition().getCharacter() + 1);

		String uri = params.getTextDocument().getUri();

		IResource resource = EclipseFileSystem.toResource(uri);
		if (resource instanceof IFile && resource.exists()) {
			this.referencesProvider.getReferences((IFile)resource, position).thenAccept(
					locations -> {
						locations.forEach(l -> {
							EditorUtils.injectRangeContext(l);
						});
						result.complete(locations);
					}).exceptionally(e -> {
						result.completeExceptionally(e);
						return null;
					});
			
			return result;
		}

		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	public CompletableFuture<Hover> hover(TextDocumentPositionParams params) {
		EditorUtils.resolvePositionContext(params);
		
		// This empty markdown hover with no range is returned when no language matches or when the
		// provider finds nothing.
		Hover hover = new Hover();
		hover.setContents(new MarkupContent("markdown", ""));
		hover.setRange(null);

		DocumentPosition position = new DocumentPosition();
		position.setLine(params.getPosition().getLine() + 1);
		position.setColumn(params.getPosition().getCharacter() + 1);

		String uri = params.getTextDocument().getUri();

		IResource resource = EclipseFileSystem.toResource(uri);
		// The first supported language with an extension that matches an existing file decides the
		// request. What reaches the hover provider is the matched extension string, not the
		// language object.
		for (SupportedLanguage l : LanguagesService.getInstance().getSupportedLanguages()) {
			Optional<String> language = this.findSupportedExtension(resource.getName(), l);
			if (resource instanceof IFile && resource.exists() && language.isPresent()) {
				CompletableFuture<Hover> result = new CompletableFuture<>();
				
				this.hoverProvider.getHover((IFile)resource, position, language.get()).thenAccept(
						hoverResult -> {
							// A null provider result is replaced by the empty fallback hover, so
							// this future never completes with null.
							if (hoverResult == null) {
								result.complete(hover);
								return;
							}
							
							result.complete(hoverResult);
						}).exceptionally(e -> {
							result.completeExceptionally(e);
							return null;
						});
				return result;
			}
		}

		return CompletableFuture.completedFuture(hover);
	}

	@Override
	public CompletableFuture<Either<Range, PrepareRenameResult>> prepareRename(PrepareRenameParams params) {
		// Rename is not supported, so both rename steps complete with null rather than an edit.
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(CompletionParams params) {
		EditorUtils.resolvePositionContext(params);
		
		CompletableFuture<Either<List<CompletionItem>, CompletionList>> result = new CompletableFuture<>();
		
		DocumentPosition position = new DocumentPosition();
		position.setLine(params.getPosition().getLine() + 1);
		position.setColumn(params.getPosition().getCharacter() + 1);

		String uri = params.getTextDocument().getUri();

		IResource resource = EclipseFileSystem.toResource(uri);
		if (resource instanceof IFile && resource.exists()) {
			this.completionProvider.getCompletionList((IFile)resource, position).thenAccept(
					completionList -> {
						// Provider results always go on the right side as a CompletionList, while
						// the fallback for a non-file is an empty item list on the left.
						result.complete(Either.forRight(completionList));
					}).exceptionally(e -> {
						result.completeExceptionally(e);
						return null;
					});
			return result;
		}

		return CompletableFuture.completedFuture(Either.forLeft(new LinkedList<>()));
	}

	@Override
	public CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(TextDocumentIdentifier identifier,
			Position position, String completion) {
		// No evaluation is offered before a completion is inserted, and hiding the popup needs no
		// action here.
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public void hideCompletionPopup(TextDocumentIdentifier identifier) {

	}

	/**
	 * Returns whichever listed extension is a suffix of the name, found with findAny, so when
	 * several match, which one comes back is not fixed. The result is empty when none match.
	 */
	private Optional<String> findSupportedExtension(final String filename, final SupportedLanguage language) {
		return language.getExtensions().stream().filter(t -> {
			return filename.endsWith(t);
		}).findAny();
	}

	@Override
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
		String uri = params.getTextDocument().getUri();
		IResource resource = EclipseFileSystem.toResource(uri);
		// Formatting edits the open document in place rather than producing TextEdits. The method
		// therefore answers at once with an empty list while the work runs later through the
		// editing service.
		if (resource != null) {
			IDEClientService.getInstance().getService(IEditingService.class).thenAccept(eservice -> {
				try {
					// The callback returns null because it yields no value; its effect is the
					// format call and the event.
					eservice.runInEditor(uri, true, (handle, file) -> {
						EditorUtils.getTextEditor(handle.editor, file).ifPresent(ed -> {
							// The editor must adapt to a java.io.File and show a CodeDocument in
							// its source viewer. If either is missing, the request does nothing
							// and no event is sent.
							File efsFile = ed.getAdapter(File.class);
							if (efsFile != null) {
								if (handle.sourceViewer != null) {
									IDocument document = handle.sourceViewer.getDocument();
									if (document instanceof CodeDocument) {
										((CodeDocument) document).format(efsFile);
										// Listeners are told that the URI was formatted only after
										// format has run, because the edit never travels back in
										// the returned list.
										IDEClientService.getInstance().getService(IEditingEvents.class)
												.thenAccept(es -> {
													es.formatted(uri);
												});
									}
								}
							}
						});
						return null;
					});
				} catch (Exception e) {
					// Failures in the editor callback are only logged; the caller has already
					// received its empty list.
					CodeTogetherCore.log(e);
				}
			});
		}

		return CompletableFuture.completedFuture(new ArrayList<>());
	}

	@Override
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		// Code actions, commands, call hierarchy and workspace symbols are not provided, so each
		// completes at once with an empty list or null.
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	public CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params) {
		return null;
	}

	@Override
	public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(CallHierarchyPrepareParams params) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(
			CallHierarchyIncomingCallsParams params) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(
			CallHierarchyOutgoingCallsParams params) {
		return CompletableFuture.completedFuture(null);
	}
	
	@Override
	public CompletableFuture<List<? extends SymbolInformation>> symbol(WorkspaceSymbolParams params) {
		return CompletableFuture.completedFuture(null);
	}
}
