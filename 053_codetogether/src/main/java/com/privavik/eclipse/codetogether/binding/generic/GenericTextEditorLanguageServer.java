/*
 * Relays language requests for files open in the generic text editor to the Eclipse language
 * servers attached to those files, and converts their replies into the CT-side lsp4j types. Each
 * request method finds the servers whose capabilities fit, fixes up its parameters against the
 * local document, and then calls delegateAndReplyFirst or delegateAndCombine. Both of those rely
 * on delegateToLSPs, which serializes the argument to JSON, rewrites file URIs to local paths,
 * invokes the matching service method by reflection, and rewrites URIs in the reply back again.
 * Reflected methods, URI caches and the two Gson wrappers are static and shared by every instance.
 */
package com.privavik.eclipse.codetogether.binding.generic;

import com.privavik.eclipse.lsp4j.Contexts;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.binding.AbstractDelegateLanguageHandler;
import com.privavik.eclipse.codetogether.completion.AbstractCompletionHandler;
import com.privavik.eclipse.codetogether.services.EclipseFileSystem;
import com.privavik.eclipse.codetogether.utils.DeferredTask;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import com.privavik.eclipse.codetogether.utils.Exceptions;
import com.privavik.eclipse.codetogether.utils.IgnoreController;
import com.privavik.eclipse.codetogether.utils.JDTJsonRpcHelpers;
import com.privavik.eclipse.codetogether.utils.LSPCompatibilityUtil;
import com.privavik.eclipse.codetogether.utils.Pair;
import org.eclipse.lsp4e.LSPEclipseUtils;
import org.eclipse.lsp4j.CallHierarchyIncomingCall;
import org.eclipse.lsp4j.CallHierarchyIncomingCallsParams;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.CallHierarchyOutgoingCall;
import org.eclipse.lsp4j.CallHierarchyOutgoingCallsParams;
import org.eclipse.lsp4j.CallHierarchyPrepareParams;
import org.eclipse.lsp4j.CodeAction;
import org.eclipse.lsp4j.CodeActionContext;
import org.eclipse.lsp4j.CodeActionParams;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.Diagnostic;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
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
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.json.ResponseJsonAdapter;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.common.cache.CacheLoader;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.lsp4e.LanguageServerWrapper;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.services.LanguageServer;
import org.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;

/**
 * The servers are reached through LanguageServerWrapper, and results are passed back as CT-side
 * lsp4j objects rebuilt from JSON, so the two object models never share instances.
 */
public class GenericTextEditorLanguageServer extends AbstractDelegateLanguageHandler {

	/**
	 * Marker URI that convertToCTURIs gives to resources that are not workspace files or that are
	 * ignored; the validate callbacks then drop every entry that carries it.
	 */
	private static final String INVALID = "file:///invalid";

	/**
	 * Caches reflected lookups by name, keeping Optional.empty() for names that did not resolve so
	 * that a miss is not searched again; has() stores ServerCapabilities getters in the same map.
	 */
	private static Map<String, Optional<Method>> eclipseMethods = new HashMap<>();
	private static Map<String, Optional<CTMethod>> ctMethods = new HashMap<>();

	/**
	 * Maps a local file URI to its CT URI, or to INVALID; created lazily in convertToCTURIs.
	 */
	private static com.google.common.cache.LoadingCache<String, String> toCTUriCache;

	/**
	 * Maps a CT URI to a local file location URI; created lazily in convertToLocalURIs.
	 */
	private static com.google.common.cache.LoadingCache<String, String> toLocalUriCache;

	/**
	 * eclipseGson reads and writes the server-side argument and result types, while ctGson and
	 * ctGsonRaw handle the CT-side types; ctGsonRaw is also handed to response type adapter
	 * factories in CTMethod.
	 */
	private static GsonWrapper eclipseGson;
	private static GsonWrapper ctGson;
	private static Gson ctGsonRaw;
	/**
	 * getInitializedServer is not public, so it is looked up once here and made accessible; lspFor
	 * calls it to get the LanguageServer behind each wrapper.
	 */
	private static Method getInitializedServerMethod;

	static {
		// If the lookup fails, the error is only logged and the field stays null, so lspFor will
		// fail to reach any server and will return an empty list.
		try {
			getInitializedServerMethod = LanguageServerWrapper.class
					.getDeclaredMethod("getInitializedServer");
			getInitializedServerMethod.setAccessible(true);
		} catch (Exception e) {
			CodeTogetherCore.log(
					"Could not find getInitializedServer() method for LanguageServerWrapper class.",
					e);
		}
	}

	/**
	 * Builds the shared Gson instances before any request can serialize with them.
	 */
	public GenericTextEditorLanguageServer() {
		initIfNeeded();
	}

	/**
	 * Runs from the constructor and from the static toCTDiagnostic, so conversion works even
	 * before an instance exists; each Gson is created only while its field is still null.
	 */
	private static void initIfNeeded() {
		if (ctGson == null) {
			ctGsonRaw = new MessageJsonHandler(Collections.emptyMap())
					.getGson();
			ctGson = new GsonWrapper(ctGsonRaw);
		}
		if (eclipseGson == null) {
			// The server-side Gson comes from MessageJsonHandler.getGson, reached by reflection;
			// any failure is rethrown unchecked by sneakyThrow.
			try {
				Object handler = new org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler(
						Collections.emptyMap());
				Class<?> clazz = org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler.class;
				Method m = clazz.getDeclaredMethod("getGson");
				eclipseGson = new GsonWrapper(m.invoke(handler));
			} catch (Exception e) {
				Exceptions.sneakyThrow(e);
			}
		}
	}

	/**
	 * Claims a document only when its URI maps to an existing workspace file whose primary editor
	 * is a generic editor; URIs that fail to parse, that are not files, or that have no open
	 * editor are refused.
	 */
	@Override
	public boolean handles(TextDocumentIdentifier document) {
		IFile efsFile = null;
		try {
			efsFile = EclipseFileSystem.toFile(document.getUri());
			if (efsFile == null) {
				return false; //not an EFS file, likely CT resource
			}
		} catch (Exception e) {
			//if the URI is invalid then for sure something is wrong
			return false;
		}
		IFile file = efsFile;
		AtomicReference<IEditorPart> editor = new AtomicReference<>();
		if (file != null && file.exists()) {
			// Editor lookup touches the workbench, so it runs synchronously on the display thread
			// and hands its result back through the AtomicReference.
			Display.getDefault().syncExec(() -> editor.set(EditorUtils.getPrimaryPartFor(file)));
			
		}
		IEditorPart editorPart = editor.get();
		if (editorPart == null) {
			return false; //not an editor associated with a file
		}
		// Checked as a prefix, so editor ids that extend the generic editor id are also accepted.
		String editorId = editorPart.getEditorSite().getId();
		
		//we only handle the generic editor
		return editorId.startsWith("org.eclipse.ui.genericeditor.GenericEditor");
	}

	/**
	 * Completes at once without contacting any server.
	 */
	@Override
	public CompletableFuture<Object> shutdown() {
		return CompletableFuture.completedFuture(new Object());
	}

	/**
	 * Asks only servers whose capabilities expose a document symbol provider and takes the first
	 * non-empty reply; when every reply is empty, the last one to arrive is used.
	 */
	@Override
	public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
			DocumentSymbolParams params) {

		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getDocumentSymbolProvider"));

		return delegateAndReplyFirst(lsps, "documentSymbol", params, 
				() -> {
					CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> emptyResult = CompletableFuture.completedFuture(new ArrayList<>());
					return emptyResult;
				},
				validate -> {
					// Only SymbolInformation entries carry a location, so only those are checked
					// for the INVALID URI; DocumentSymbol entries are always kept.
					Iterator<Either<SymbolInformation, DocumentSymbol>> iter = validate.iterator();
					while (iter.hasNext()) {
						Either<SymbolInformation, DocumentSymbol> next = iter.next();
						if (next.isLeft()) {
							SymbolInformation info = next.getLeft();
							if (info.getLocation() != null) {
								if (INVALID.equals(info.getLocation().getUri())) {
									iter.remove();
								}
							}
						}
					}
				},
				content -> !content.isEmpty());
	}

	/**
	 * Before delegation, the callback resolves any position context attached to params into a
	 * concrete position for the local document and clears the context. The position must be set
	 * before delegateToLSPs serializes params, or the servers would see the unresolved position.
	 */
	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
			TextDocumentPositionParams params) {
		
		// lspFor runs the document callback before it picks servers, so params are already changed
		// by the time delegation starts.
		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getDefinitionProvider"), document -> {			
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(params), position -> {
				Contexts.setPositionContext(params, null);
				params.setPosition(position);
			});
		});

		return delegateAndReplyFirst(lsps, "definition", params,
				() -> {
					CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> emptyResult = CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
					return emptyResult;
				},
				validate -> validateLocations(validate),
				content -> (content.isLeft() && !content.getLeft().isEmpty()) || (content.isRight() && !content.getRight().isEmpty()));
	}

	/**
	 * Handled like definition, but with a fallback to definition when no active server supports
	 * implementation.
	 */
	@Override
	public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(
			ImplementationParams params) {
		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getImplementationProvider"), document -> {
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(params), position -> {
				Contexts.setPositionContext(params, null);
				params.setPosition(position);
			});
		});
		// An empty list means the document was found but no server qualified; null means there was
		// no document, and that case goes on to return the empty result.
		if (lsps != null && lsps.isEmpty()) {// no language server offers implementation, fall back to definition
			return definition(params);
		}
		return delegateAndReplyFirst(lsps, "implementation", params,
				() -> {
					CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> emptyResult = CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
					return emptyResult;
				},
				validate -> validateLocations(validate),
				content -> (content.isLeft() && !content.getLeft().isEmpty()) || (content.isRight() && !content.getRight().isEmpty()));
	}

	/**
	 * References from every qualifying server are merged rather than taking the first reply; for
	 * example, two servers returning 2 and 3 locations give a list of 5, minus any whose URI
	 * became INVALID.
	 */
	@Override
	public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {

		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getReferencesProvider"), document ->{
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(params), position -> {
				Contexts.setPositionContext(params, null);
				params.setPosition(position);
			});			
		});

		// Because this goes through delegateAndCombine, a slow server is waited for only until the
		// timeout scheduled there fires.
		return delegateAndCombine(lsps, "references", params, 
				() -> {
					CompletableFuture<List<? extends Location>> emptyResult = CompletableFuture.completedFuture(new ArrayList<>(0));
					return emptyResult;
				},
				validate -> validateLocations(validate),
				results -> {
					List<Location> combined = new ArrayList<>();
					results.forEach(refs -> combined.addAll(refs));
					return combined;
				});
	}

	/**
	 * Takes the first non-null hover reply; when every server answers null, the result is null.
	 */
	@Override
	public CompletableFuture<Hover> hover(TextDocumentPositionParams params) {

		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getHoverProvider"), document ->{
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(params), position -> {
				Contexts.setPositionContext(params, null);
				params.setPosition(position);
			});
		});

		return delegateAndReplyFirst(lsps, "hover", params,
				() -> {
					CompletableFuture<Hover> result = CompletableFuture.completedFuture(null);
					return result;
				},
				validate -> {},
				content -> content != null);
	}

	/**
	 * Rename and its preparation are not offered for these documents; both complete with null.
	 */
	@Override
	public CompletableFuture<Either<Range, PrepareRenameResult>> prepareRename(PrepareRenameParams params) {
		return CompletableFuture.completedFuture(null);
	}

	@Override
	public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Children whose URIs map to INVALID are pruned recursively from the first non-null item
	 * returned.
	 */
	@Override
	public CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params) {

		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getTypeHierarchyProvider"), document -> {
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(params), position -> {
				Contexts.setPositionContext(params, null);
				params.setPosition(position);
			});
		});

		return delegateAndReplyFirst(lsps, "typeHierarchy", params,
				() -> {
					CompletableFuture<TypeHierarchyItem> emptyResult = CompletableFuture.completedFuture(null);
					return emptyResult;
				},
				validate -> validateNestedTypeChildren(validate),
				content -> content != null);
	}

	/**
	 * Call hierarchy is not offered for these documents, so each of the three methods answers with
	 * an empty list.
	 */
	@Override
	public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(CallHierarchyPrepareParams params) {
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(
			CallHierarchyIncomingCallsParams params) {
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(
			CallHierarchyOutgoingCallsParams params) {
		return CompletableFuture.completedFuture(Collections.emptyList());
	}

	@Override
	protected AbstractCompletionHandler createCompletionHandler(SourceViewer sourceViewer,
			SourceViewerConfiguration sourceViewerConfiguration) {
		return new GenericCompletionHandler(sourceViewer, sourceViewerConfiguration);
	}

	/**
	 * The servers' edits are applied locally rather than returned. The future given back completes
	 * with an empty list once the first usable set of edits arrives, and the edits are applied
	 * afterwards on the display thread.
	 */
	@Override
	public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
			List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getDocumentFormattingProvider"));
			CompletableFuture<List<? extends TextEdit>> result = new CompletableFuture<>();

			delegateAndReplyFirst(lsps, "formatting", params,
					() -> {
						CompletableFuture<List<? extends TextEdit>> emptyResult = CompletableFuture.completedFuture(new ArrayList<>(0));
						return emptyResult;
					},
					validate -> {/* no op */},
					content -> !content.isEmpty()).thenAccept(edits -> {

					// asyncExec queues the edit application, so result can complete before the
					// document has changed.
					Display.getDefault().asyncExec(() -> {
						IFile file = EclipseFileSystem.toFile(params.getTextDocument().getUri());
						IDocument document = JDTJsonRpcHelpers.toDocument(file);
						LSPEclipseUtils.applyEdits(document, edits);
					});
					result.complete(Collections.emptyList());
				});

			return result;
	}

	/**
	 * Gathers code actions from every qualifying server, keeps Commands and only those CodeActions
	 * whose kind is quickfix, and replaces each with a placeholder that runs
	 * generic.applyCodeAction. When the user picks one, executeCommand asks the servers again and
	 * applies the real action.
	 */
	@Override
	public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params) {
		AtomicReference<String> paramsJson = new AtomicReference<>();
		List<LanguageServer> lsps = lspFor(params.getTextDocument(), c ->has(c, "getCodeActionProvider"), document -> {			
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(params), position -> {
				params.setRange(new Range(position, position));
			});
			// Params are serialized after the range is resolved but while the position context is
			// still attached. executeCommand later rebuilds params from this JSON and resolves the
			// context again, so clearing it before this line would lose it.
			paramsJson.set(ctGson.toJson(params, CodeActionParams.class));
			
			resolveDiagnosticIfNeeded(params, document);
			//as we are storing the context in paramsJson, we set it to null to avoid unnecessary bytes
			Contexts.setPositionContext(params, null);
		});

		// No validate step is needed here, because prepareAction replaces every action with one
		// that carries no location.
		return delegateAndCombine(lsps, "codeAction", params,
				() -> {
					CompletableFuture<List<Either<Command, CodeAction>>> emptyResult = CompletableFuture.completedFuture(new ArrayList<>(0));
					return emptyResult;
				},
				validate -> {},
				results -> {
					List<Either<Command, CodeAction>> combined = new ArrayList<>();
					results.forEach(actions -> {
						if (actions != null) {
							combined.addAll(actions);
						}
					});
					// The Either is always one side or the other, so the final false branch is
					// only a guard.
					return combined.stream().filter(action -> {
						if (action.isLeft()) {
							return true;
						}
						if (action.isRight()) {
							return "quickfix".equals(action.getRight().getKind());
						}
						return false;
					}).map(action -> prepareAction(params.getTextDocument().getUri(), paramsJson.get(), action))
							.collect(Collectors.toList());
				});
	}
	

	private void resolveDiagnosticIfNeeded(CodeActionParams params, Pair<IDocument, IFile> document) {
		if (params.getContext() == null 
				|| params.getContext().getDiagnostics() == null
				|| params.getContext().getDiagnostics().isEmpty()) {
			try {
				// DEPTH_ZERO limits the search to markers on the file itself.
				IMarker[] markers = document.b.findMarkers("org.eclipse.lsp4e.diagnostic", true, IResource.DEPTH_ZERO);
				Diagnostic matchedDiagnostic = null;
				for (IMarker marker : markers) { 
					Object eclipseDiag = marker.getAttribute("lspDiagnostic");
					if (eclipseDiag != null) {
						Diagnostic diagnostic = GenericTextEditorLanguageServer.toCTDiagnostic(eclipseDiag);
						Position p = params.getRange().getStart();
						Range dr = diagnostic.getRange();
						if (dr != null) {
							// The end character is compared without checking the end line, so a
							// diagnostic spanning several lines matches only on its start line and
							// only up to its end column.
							if (dr.getStart().getLine() == p.getLine()) {
								if (dr.getStart().getCharacter() <= p.getCharacter()) {
									if (dr.getEnd().getCharacter() >= p.getCharacter()) {
										matchedDiagnostic = diagnostic;
										break;
									}
								}
							}
						}					
					}
				}
				if (matchedDiagnostic != null) {
					// Related information is dropped before the diagnostic is attached to the
					// request.
					matchedDiagnostic.setRelatedInformation(null);
					if (params.getContext() == null) {
						params.setContext(new CodeActionContext(Collections.singletonList(matchedDiagnostic)));
					} else {
						params.getContext().setDiagnostics(Collections.singletonList(matchedDiagnostic));
					}
				}
			} catch (Exception e) {
				CodeTogetherCore.log(e);
			}
		}
	}

	/**
	 * Builds the placeholder the client sees: a quickfix with the original title, an empty edit,
	 * and a command whose arguments are the document URI, the serialized params and the title.
	 * executeCommand reads these back by index 1 and 2.
	 */
	private Either<Command, CodeAction> prepareAction(String uri, String paramsJson,
			Either<Command, CodeAction> action) {
		CodeAction remoteAction = new CodeAction();
		remoteAction.setTitle(
				action.isLeft() ? action.getLeft().getTitle() : action.getRight().getTitle());

		remoteAction.setKind("quickfix");

		List<Object> args = new ArrayList<>();
		args.add(uri);
		args.add(paramsJson);
		args.add(remoteAction.getTitle());
		
		
		// The edit is left empty, so nothing changes until the command comes back through
		// executeCommand.
		remoteAction.setCommand(new Command("command example", "generic.applyCodeAction", args));
		remoteAction.setEdit(new WorkspaceEdit());

		return Either.forRight(remoteAction);
	}

	/**
	 * Replays a placeholder built by prepareAction. It rebuilds the code action params from
	 * argument 1, asks each server for its actions again, and keeps only those whose title equals
	 * argument 2. The first server to return a match wins; its action is then applied, run, or
	 * both.
	 */
	@Override
	public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
		//assumes command is preparing the code action as prepared in codeAction() method 
		String paramsJson = params.getArguments().get(1).toString();
		String title = params.getArguments().get(2).toString();
		
		// The JSON still holds the position context captured in codeAction, so it can be resolved
		// again against the current document below.
		CodeActionParams actionParams = ctGson.fromJson(paramsJson, CodeActionParams.class);
		
		CompletableFuture<Object> finalResult = new CompletableFuture<>();
		
		AtomicBoolean foundSupplyingLSP = new AtomicBoolean(false);
		List<CompletableFuture<Void>> handled = new ArrayList<>();
		
		// The context is cleared before the range is set, the same order codeAction uses before
		// delegating.
		List<LanguageServer> lsps = lspFor(actionParams.getTextDocument(), c -> has(c, "getCodeActionProvider"), document -> {
			EditorUtils.resolvePositionContext(document.a, Contexts.getPositionContext(actionParams), position -> {
				Contexts.setPositionContext(actionParams, null);
				actionParams.setRange(new Range(position, position));
			});
			resolveDiagnosticIfNeeded(actionParams, document);
		});
		
		// delegateToLSPs is used directly rather than a reply-first helper, because the matching
		// action must be run on the same server that produced it, which the pair's second element
		// records.
		delegateToLSPs(lsps, "codeAction", actionParams, 
			() -> {
				CompletableFuture<List<Either<Command, CodeAction>>> emptyResult = CompletableFuture.completedFuture(new ArrayList<>(0));
				return emptyResult;
			},
			validate -> {	
				Iterator<Either<Command, CodeAction>> iter = validate.iterator();
				while (iter.hasNext()) {
					Either<Command, CodeAction> action = iter.next();
					boolean match = (action.isLeft() && title.equals(action.getLeft().getTitle())) 
							|| (action.isRight() && title.equals(action.getRight().getTitle()));
					if (!match) {
						iter.remove(); //remove actions not matching the desired action
					}					
				}
			})
			.forEach(pair -> {			
				handled.add(pair.a.thenAccept(actions -> {
					// compareAndSet ensures that only one server's action runs, even when several
					// servers reply with a matching title at once.
					if (!actions.isEmpty() && foundSupplyingLSP.compareAndSet(false, true)) {
						Either<Command, CodeAction> action = actions.get(0);
						ExecuteCommandParams executeParams = new ExecuteCommandParams();
						if (action.isLeft()) {
							Command cmd = action.getLeft();
							executeParams.setCommand(cmd.getCommand());
							executeParams.setArguments(cmd.getArguments());
						} else {
							// Only the changes map is checked, and it is applied synchronously on
							// the display thread before any command runs.
							WorkspaceEdit workspaceEdit = action.getRight().getEdit();
							if (workspaceEdit != null && workspaceEdit.getChanges() != null && !workspaceEdit.getChanges().isEmpty()) {
								Display.getDefault().syncExec(() -> {									
									LSPEclipseUtils.applyWorkspaceEdit(workspaceEdit);					
								});
							}
							// A CodeAction with an edit but no command is complete once the edit
							// is applied.
							Command cmd = action.getRight().getCommand();
							if (cmd == null) {
								finalResult.complete(null);
								return;
							}						
							executeParams.setCommand(cmd.getCommand());
							executeParams.setArguments(cmd.getArguments());
						}
						
						// The command is sent only to the server that supplied the action; its
						// reply is discarded and only its completion matters.
						CompletableFuture<Object> executeResult = delegateAndCombine(Collections.singletonList(pair.b), "executeCommand", executeParams,
								() -> {
									CompletableFuture<Object> emptyNestedResult = CompletableFuture.completedFuture(null);
									return emptyNestedResult;
								},
								validate -> {},
								results -> null);
						executeResult.thenRun(() -> finalResult.complete(null));					
					}
				}));
			});				
		// When every server has replied and none matched, the caller still gets a null result
		// instead of a future that never ends.
		CompletableFuture.allOf(handled.toArray(new CompletableFuture<?>[0])).whenComplete((v, t) -> {
			if (!foundSupplyingLSP.get()) {
				finalResult.complete(null);
			}
		});
		return finalResult;		
	}

	/**
	 * Workspace symbol search is not offered here; it completes with null.
	 */
	@Override
	public CompletableFuture<List<? extends SymbolInformation>> symbol(WorkspaceSymbolParams params) {
		return CompletableFuture.completedFuture(null);
	}

	/**
	 * Completes with the first reply that acceptAsInteresting accepts; otherwise it completes with
	 * whichever reply arrives last. For example, with servers A and B, an empty reply from A
	 * leaves B pending, and B's reply is used whether or not it is empty.
	 */
	public <T> CompletableFuture<T> delegateAndReplyFirst(List<LanguageServer> lsps, String methodName,
			Object ctArgument, Supplier<CompletableFuture<T>> noResult,
			Consumer<T> validateBeforeSend, Predicate<T> acceptAsInteresting) {
		
		CompletableFuture<T> finalResult = new CompletableFuture<>();
		
		List<Pair<CompletableFuture<T>, LanguageServer>> futures = Collections.synchronizedList(
			new ArrayList<>(
				delegateToLSPs(lsps, methodName, ctArgument, noResult, validateBeforeSend)));
		
		// Iterates over a copy because each callback removes its own entry from futures; if a
		// future is already done, thenAccept runs the callback on this thread.
		new ArrayList<>(futures).forEach(future -> {
			future.a.thenAccept(result -> {
				synchronized (futures) {
					futures.remove(future);
					if (finalResult.isDone()) {
						// already done, ignore
						return;
					}
					// Removing the entry first makes an empty list mean this was the final reply,
					// which must be used even if it is uninteresting.
					if (futures.isEmpty() || acceptAsInteresting.test(result)) {
						finalResult.complete(result);
					} // else keep waiting for the remaining language servers
				}
			});
		});
		
		return finalResult;		
	}

	
	/**
	 * Collects every server's reply and merges them with combine. If not all servers reply before
	 * the timeout scheduled below, it merges whatever has arrived so far; later replies are then
	 * ignored.
	 */
	public <T> CompletableFuture<T> delegateAndCombine(List<LanguageServer> lsps, String methodName,
			Object ctArgument, Supplier<CompletableFuture<T>> noResult,
			Consumer<T> validateBeforeSend, Function<List<T>, T> combine) {
		CompletableFuture<T> finalResult = new CompletableFuture<>();
		List<T> receivedResults = new ArrayList<>();
		
		List<Pair<CompletableFuture<T>, LanguageServer>> futures = Collections.synchronizedList(
				new ArrayList<>(
					delegateToLSPs(lsps, methodName, ctArgument, noResult, validateBeforeSend)));
		
		// The timeout and the reply callbacks both lock futures, so combine runs once and
		// receivedResults is never changed while it is being read.
		DeferredTask timeout = DeferredTask.schedule(() -> {
			synchronized(futures) {
				if (!finalResult.isDone()) {
					finalResult.complete(combine.apply(receivedResults));
				}
			}
		}, 10000);
		
		new ArrayList<>(futures).forEach(future -> {
			future.a.thenAccept(result -> {
				synchronized (futures) {
					futures.remove(future);
					if (finalResult.isDone()) {
						// already done, ignore
						return;
					}
					// Replies are added in arrival order, so the merged list follows the order in
					// which servers answered, not the order of lsps.
					receivedResults.add(result);
					if (futures.isEmpty()) {
						finalResult.complete(combine.apply(receivedResults));
						timeout.cancel();
					}
				}
			});
		});
		
		return finalResult;
	}

	/**
	 * Returns one future per server that could be called, each paired with its server. When there
	 * are no servers, no matching method, or every call threw, it returns a single pair holding
	 * noResult and a null server, so callers always receive at least one future.
	 */
	public <T> List<Pair<CompletableFuture<T>, LanguageServer>> delegateToLSPs(List<LanguageServer> lsps,
			String methodName, Object ctArgument, Supplier<CompletableFuture<T>> noResult,
			Consumer<T> validateBeforeSend) {
		
		Optional<Method> eclipseMethod = eclipseMethod(methodName);
		Optional<CTMethod> ctMethod = ctMethod(methodName);
		// A null lsps list, which lspFor returns when the document is missing, is treated the same
		// as having no servers.
		if (lsps != null && !lsps.isEmpty() && eclipseMethod.isPresent() && ctMethod.isPresent()) {

			// The argument is serialized once using the CT-side parameter type and then shared by
			// every server.
			String ctArgumentJson = ctMethod.get().argumentToJSON(ctArgument);

			// File URIs in the JSON are rewritten to local location URIs before the servers see
			// them.
			String eclipseArgumentJson = convertToLocalURIs(ctArgumentJson);

			// The server-side method takes the argument as its single parameter, so parameter 0
			// gives the type to deserialize into.
			Type eclipseArgumentType = eclipseMethod.get().getGenericParameterTypes()[0];
			Object eclipseArgument = eclipseGson.fromJson(eclipseArgumentJson, eclipseArgumentType);

			List<Pair<CompletableFuture<T>, LanguageServer>> futures = new ArrayList<>(4);
			
			lsps.forEach(lsp -> {
				try {					
					CompletableFuture<T> ctFuture = new CompletableFuture<>();
					Object svcTarget = null;
					 // The method was found on either TextDocumentService or WorkspaceService, and
					 // its declaring class decides which service object receives the call.
					 if (eclipseMethod.get().getDeclaringClass().equals(TextDocumentService.class)) {
						 svcTarget = lsp.getTextDocumentService();
					 } else {
						 svcTarget = lsp.getWorkspaceService();
					 }
					CompletableFuture<?> eclipseFuture = (CompletableFuture<?>) eclipseMethod.get().invoke(svcTarget, eclipseArgument);
					futures.add(Pair.makePair(ctFuture, lsp));
					// A failed or unconvertible reply is logged and replaced with noResult, so
					// ctFuture still completes and the reply-first and combine helpers do not wait
					// for that server.
					eclipseFuture.whenComplete((eclipseResult, error) -> {
						try {
							if (error != null) {
								throw new Exception(error);
							}
							// Service methods return CompletableFuture<X>; X is the type used to
							// serialize the result.
							ParameterizedType eclipseReturnType = (ParameterizedType) eclipseMethod.get().getGenericReturnType();
							Type eclipseTypeForCompletion = eclipseReturnType.getActualTypeArguments()[0];

							String eclipseResultJson = eclipseGson.toJson(eclipseResult, eclipseTypeForCompletion);

							String ctResultJson = convertToCTURIs(eclipseResultJson);

							T ctResult = ctMethod.get().jsonToResponse(ctResultJson);
							validateBeforeSend.accept(ctResult);
							ctFuture.complete(ctResult);
						} catch (Exception e) {
							CodeTogetherCore.log("Unexpected error relaying request to LSP", e);
							// join is safe here because every noResult supplier in this class
							// returns an already completed future.
							ctFuture.complete(noResult.get().join());
						}
					});		
				} catch (Exception e) {
					CodeTogetherCore.log("Unexpected error relaying request to LSP", e);
				}				
			});
			// All calls threw before a future was added, so a single pair holding noResult is
			// returned.
			if(futures.isEmpty()) {
				return Collections.singletonList(Pair.makePair(noResult.get(), null));
			} 
			return futures;
		}
		return Collections.singletonList(Pair.makePair(noResult.get(), null));
	}

	/**
	 * Converts CT URIs to local file URIs for outgoing arguments. URIs that do not resolve to a
	 * workspace file, or that fail to parse, pass through unchanged.
	 */
	private String convertToLocalURIs(String source) {
		synchronized (GenericTextEditorLanguageServer.class) {
			if (toLocalUriCache == null) {
				CacheLoader<String, String> loader = new CacheLoader<String, String>() {
					@Override
					public String load(String source) {
						try {
							IFile file = EclipseFileSystem.toFile(source);
							if (file == null) {
								return source;
							}
							URI locationURI = file.getLocationURI();
							return locationURI.toString().replace("file:/", "file:///");
						} catch (Throwable t) {
							CodeTogetherCore.log("Unexpected error parsing URIs", t);
							return source;
						}
					}
				};
				// Lookups are cached for 10 minutes from the time they are stored, and at most
				// 1000 entries are kept.
				toLocalUriCache = com.google.common.cache.CacheBuilder.newBuilder()
						.maximumSize(1000)
						.expireAfterWrite(10, TimeUnit.MINUTES)
						.build(loader);
			}
		}
		return convertURIs(source, (before) -> {
			return toLocalUriCache.getUnchecked(before);
		});
	}

	/**
	 * Converts local URIs in server replies to CT URIs. Anything that is not a workspace file, or
	 * that the IgnoreController ignores, becomes INVALID so that validate callbacks can remove it.
	 */
	private String convertToCTURIs(String source) {
		synchronized (GenericTextEditorLanguageServer.class) {
			if (toCTUriCache == null) {
				CacheLoader<String, String> loader = new CacheLoader<String, String>() {
					@Override
					public String load(String source) {
						try {
							// A URI that resolves to a folder or project also maps to INVALID,
							// since only files are accepted.
							IResource resource = LSPEclipseUtils.findResourceFor(source);
							if (resource == null || !(resource instanceof IFile)) {
								return INVALID;
							}
							// Ignored files are hidden in the same way as files outside the
							// workspace.
							if(IgnoreController.getInstance().isIgnored(resource)) {
								return INVALID;
							}
							return EclipseFileSystem.toURI((IFile) resource);
						} catch (Throwable t) {
							CodeTogetherCore.log("Unexpected error parsing URIs", t);
							return source;
						}
					}
				};
				toCTUriCache = com.google.common.cache.CacheBuilder.newBuilder()
					.maximumSize(5000)
					.expireAfterWrite(10, TimeUnit.MINUTES)
					.build(loader);
			}
		}
		return convertURIs(source, (before) -> {
			return toCTUriCache.getUnchecked(before);
		});
	}

	// rewrites every quoted file:/// URI in the JSON text through the given converter
	private String convertURIs(String sourceTxt, Function<String,String> converter) {
		
		StringBuffer source = new StringBuffer(sourceTxt);
		int loc = -1;
		// The next search starts one past the last match, so it resumes inside the URI just
		// replaced and finds each quoted URI once.
		while ((loc = source.indexOf("\"file:///", loc + 1)) >= 0) {
			int locEnd = source.indexOf("\"", loc + 10);
			if (locEnd == -1) {
				break;
			}
			String beforeURI = source.substring(loc + 1, locEnd);
			String afterURI = converter.apply(beforeURI);
			// Only the text between the quotes is replaced, so the JSON structure stays intact
			// whatever length the new URI has.
			source.replace(loc + 1, locEnd, afterURI);
		}
		return source.toString();
	}

	/**
	 * Finds the service method by name alone, checking TextDocumentService before WorkspaceService
	 * and taking the first match; overloads are not told apart.
	 */
	private Optional<Method> eclipseMethod(String methodName) {
		Optional<Method> m = eclipseMethods.get(methodName);
		if (m == null) {
			Method[] methods = TextDocumentService.class.getMethods();
			m = Optional.empty();
			for (Method next : methods) {
				if (next.getName().equals(methodName)) {
					m = Optional.of(next);
					break;
				}
			}
			if (!m.isPresent()) {
				methods = WorkspaceService.class.getMethods();
				for (Method next : methods) {
					if (next.getName().equals(methodName)) {
						m = Optional.of(next);
						break;
					}
				}
			}
			// A miss is cached too, as Optional.empty(), so delegateToLSPs skips that name from
			// then on.
			eclipseMethods.put(methodName, m);
			return m;
		}
		return m;
	}

	/**
	 * Same lookup as eclipseMethod, but each match is wrapped in a CTMethod that prepares the
	 * CT-side argument and result conversion.
	 */
	private Optional<CTMethod> ctMethod(String methodName) {
		Optional<CTMethod> m = ctMethods.get(methodName);
		if (m == null) {
			Method[] methods = org.eclipse.lsp4j.services.TextDocumentService.class.getMethods();
			m = Optional.empty();
			for (Method next : methods) {
				if (next.getName().equals(methodName)) {
					m = Optional.of(new CTMethod(next));
					break;
				}
			}
			if (!m.isPresent()) {
				methods = org.eclipse.lsp4j.services.WorkspaceService.class.getMethods();
				for (Method next : methods) {
					if (next.getName().equals(methodName)) {
						m = Optional.of(new CTMethod(next));
						break;
					}
				}
			}
			ctMethods.put(methodName, m);
			return m;
		}
		return m;
	}

	/**
	 * Variant used when the request needs no document preparation before servers are chosen.
	 */
	private List<LanguageServer> lspFor(TextDocumentIdentifier id, Predicate<ServerCapabilities> capabilityFilter) {
		return lspFor(id, capabilityFilter, null);
	}

	/**
	 * Returns null when the URI has no backing document. Otherwise it first runs docConsumer with
	 * the document and file, so callers can rewrite params, and then returns the initialized
	 * servers of the active wrappers that pass capabilityFilter.
	 */
	private List<LanguageServer> lspFor(TextDocumentIdentifier id, Predicate<ServerCapabilities> capabilityFilter, Consumer<Pair<IDocument, IFile>> docConsumer) {
		IFile file = EclipseFileSystem.toFile(id.getUri());
		IDocument document = JDTJsonRpcHelpers.toDocument(file);
		if (document == null) {
			return null;
		}
		
		// Runs before the server lookup, so params are changed even if no server qualifies in the
		// end.
		if (docConsumer != null) {
			docConsumer.accept(Pair.makePair(document, file));
		}
		
		List<LanguageServer> result = new ArrayList<>();
		this.getLSP(file, capabilityFilter).forEach(wrapper -> {
			if (wrapper.isActive()) {
				try {
					// Waits at most 100 ms for each server to become ready; servers that are not
					// ready in time are left out of this request.
					CompletableFuture<LanguageServer> lsFuture = (CompletableFuture<LanguageServer>)getInitializedServerMethod.invoke(wrapper);
					result.add(lsFuture.get(100, TimeUnit.MILLISECONDS));
				} catch (Exception e) {
					CodeTogetherCore.debug("Unable to access initialized LSP");
				}
			}
		});
		return result;
	}

	/**
	 * A failed lookup is logged and treated as having no servers.
	 */
	private Collection<LanguageServerWrapper> getLSP(IFile file, Predicate<ServerCapabilities> capabilityFilter) {
		try {
			return LSPCompatibilityUtil.getLSWrappers(file, capabilityFilter);
		} catch (Exception e) {
			CodeTogetherCore.log("Could not retrieve LSPs for file", e);
			return Collections.emptyList();
		}
	}

	/**
	 * Removes every location or location link whose URI was mapped to INVALID; a null reply is
	 * left as it is.
	 */
	private void validateLocations(
			Either<List<? extends Location>, List<? extends LocationLink>> validate) {
		if (validate == null) {
			return;
		}
		if (validate.isLeft()) {
			Iterator<? extends Location> iter = validate.getLeft().iterator();
			while (iter.hasNext()) {
				Location next = iter.next();
				if (INVALID.equals(next.getUri())) {
					iter.remove();
				}
			}
			return;
		}
		Iterator<? extends LocationLink> iter = validate.getRight().iterator();
		while (iter.hasNext()) {
			LocationLink next = iter.next();
			if (INVALID.equals(next.getTargetUri())) {
				iter.remove();
			}
		}
	}

	/**
	 * Same filtering as above, for replies that contain plain Location lists.
	 */
	private void validateLocations(List<? extends Location> validate) {
		Iterator<? extends Location> iter = validate.iterator();
		while (iter.hasNext()) {
			Location next = iter.next();
			if (INVALID.equals(next.getUri())) {
				iter.remove();
			}
		}
	}

	/**
	 * Walks the hierarchy depth first. A child with an INVALID URI is removed together with its
	 * whole subtree, so its own children are never visited.
	 */
	private void validateNestedTypeChildren(TypeHierarchyItem validate) {
		if (validate.getChildren() == null) {
			return;
		}
		Iterator<? extends TypeHierarchyItem> iter = validate.getChildren().iterator();
		while (iter.hasNext()) {
			TypeHierarchyItem next = iter.next();
			if (INVALID.equals(next.getUri())) {
				iter.remove();
				continue;
			}
			validateNestedTypeChildren(next);
		}
	}

	/**
	 * Holds what is needed to convert one service method's argument and result on the CT side,
	 * built once per method name by ctMethod.
	 */
	private class CTMethod {
		private Method method;
		private Type ctArgumentType;
		private Type ctTypeForCompletion;
		private TypeAdapter<?> ctReturnTypeAdapter;

		/**
		 * Assumes a single parameter and a CompletableFuture<X> return type; X becomes
		 * ctTypeForCompletion.
		 */
		CTMethod(Method m) {
			this.method = m;

			ctArgumentType = method.getGenericParameterTypes()[0];
			ParameterizedType ctReturnType = (ParameterizedType) method.getGenericReturnType();
			ctTypeForCompletion = ctReturnType.getActualTypeArguments()[0];
			
			// Methods whose results need special parsing name an adapter factory in
			// ResponseJsonAdapter. Its adapter is created against ctGsonRaw; if creating it fails,
			// the error is logged and plain Gson parsing is used instead.
			ResponseJsonAdapter responseTypeAdapterAnnotation = method.getAnnotation(ResponseJsonAdapter.class);
			if (responseTypeAdapterAnnotation != null) {
				try {
					TypeAdapterFactory responseTypeAdapter = responseTypeAdapterAnnotation.value().newInstance();
					ctReturnTypeAdapter = responseTypeAdapter.create(ctGsonRaw, TypeToken.get(ctTypeForCompletion));
				} catch (Exception e) {
					CodeTogetherCore.log("Unexpected error processing type adatper", e);
				}				
			}
		}

		/**
		 * The annotated adapter takes precedence over plain Gson; the cast to T is unchecked, so
		 * the caller's type must match the method's result type.
		 */
		public <T> T jsonToResponse(String ctResultJson) throws Exception {
			T ctResult = null;
			if (ctReturnTypeAdapter != null) {
				ctResult = (T) ctReturnTypeAdapter.fromJson(ctResultJson);
			} else {
				ctResult = ctGson.fromJson(ctResultJson, ctTypeForCompletion);
			}
			return ctResult;
		}

		/**
		 * Serializes using the declared parameter type, so only that type's fields are written.
		 */
		public String argumentToJSON(Object ctArgument) {		
			String ctArgumentJson = ctGson.toJson(ctArgument, ctArgumentType);
			return ctArgumentJson;
		}
	}

	/**
	 * Reports whether a capability getter, such as getHoverProvider, signals support. An Either is
	 * unwrapped first; a Boolean counts only when it is TRUE, and any other non-null value counts
	 * as support. A missing getter or any error counts as unsupported.
	 */
	public static boolean has(org.eclipse.lsp4j.ServerCapabilities capabilities, String methodName) {		
		try {
			Optional<Method> method = eclipseMethods.get(methodName);
			if (method == null) {
				try {
					method = Optional.of(ServerCapabilities.class.getMethod(methodName));
				} catch (Exception e) {
					// no method
					method = Optional.empty();
				}
				eclipseMethods.put(methodName, method);
			}
			if (!method.isPresent()) {
				return false;
			}
			Object capabilityProvider = method.get().invoke(capabilities);
			// Raw Either is used so that providers of any left or right type are unwrapped the
			// same way.
			if (capabilityProvider instanceof org.eclipse.lsp4j.jsonrpc.messages.Either) {
				capabilityProvider = ((org.eclipse.lsp4j.jsonrpc.messages.Either)capabilityProvider).get();
			}
			// For example, a hover provider of Either.forLeft(false) gives false, while one
			// holding an options object gives true.
			if (capabilityProvider instanceof Boolean) {
				return Boolean.TRUE.equals(capabilityProvider);
			} else if (capabilityProvider != null) {
				return true;
			}
		} catch (Throwable t) {
			//no such capability
		}
		return false;
	}
	
	/**
	 * Converts a diagnostic from Eclipse in the lsp4e format to CodeTogether's lsp4j format
	 * via JSON serialization.
	 */
	public static Diagnostic toCTDiagnostic(Object eclipseDiagnostic) {
		// Static callers can reach this before any instance exists, so the Gson instances are
		// built here if needed.
		try {
			initIfNeeded();
			// The diagnostic is written with the server-side Gson and read back as a CT
			// Diagnostic; any error is rethrown unchecked.
			String json = eclipseGson.toJson(eclipseDiagnostic, org.eclipse.lsp4j.Diagnostic.class);
			return ctGson.fromJson(json, Diagnostic.class);
		} catch (Throwable e) {
			Exceptions.sneakyThrow(e);
			return null;
		}
	}

}
