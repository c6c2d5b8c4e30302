/*
 * Acts as a single language server that answers each text-document request by handing it to one of
 * several language-specific handlers. findDelegate picks the handler by asking each listed handler
 * in turn whether it claims the document's URI, and falls back to a generic handler. The
 * constructor builds the handler list once and adds a handler only when the platform bundles it
 * needs are installed. init must run with the backend connection before completion, formatting,
 * code action or command requests, which read the connection's edit permissions and use the
 * editing service it supplies. Completion work runs while the editor is held and finishes on a
 * background job, and workspace symbol search asks every listed handler and merges their replies.
 */
package com.privavik.eclipse.codetogether.binding;

import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IEditingService;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.binding.generic.GenericLanguageServer;
import com.privavik.eclipse.codetogether.binding.generic.GenericTextEditorLanguageServer;
import com.privavik.eclipse.codetogether.binding.jee.JSPLanguageServer;
import com.privavik.eclipse.codetogether.comms.JsonUtil;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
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
import org.eclipse.lsp4j.DefinitionParams;
import org.eclipse.lsp4j.DidChangeConfigurationParams;
import org.eclipse.lsp4j.DidChangeTextDocumentParams;
import org.eclipse.lsp4j.DidChangeWatchedFilesParams;
import org.eclipse.lsp4j.DidCloseTextDocumentParams;
import org.eclipse.lsp4j.DidOpenTextDocumentParams;
import org.eclipse.lsp4j.DidSaveTextDocumentParams;
import org.eclipse.lsp4j.DocumentFormattingParams;
import org.eclipse.lsp4j.DocumentSymbol;
import org.eclipse.lsp4j.DocumentSymbolParams;
import org.eclipse.lsp4j.ExecuteCommandParams;
import org.eclipse.lsp4j.Hover;
import org.eclipse.lsp4j.HoverParams;
import org.eclipse.lsp4j.ImplementationParams;
import org.eclipse.lsp4j.InitializeParams;
import org.eclipse.lsp4j.InitializeResult;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.LocationLink;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.PrepareRenameParams;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.ReferenceParams;
import org.eclipse.lsp4j.RenameOptions;
import org.eclipse.lsp4j.RenameParams;
import org.eclipse.lsp4j.ServerCapabilities;
import org.eclipse.lsp4j.SymbolInformation;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextEdit;
import com.privavik.eclipse.lsp4j.TypeHierarchyItem;
import com.privavik.eclipse.lsp4j.TypeHierarchyParams;
import org.eclipse.lsp4j.WorkspaceEdit;
import org.eclipse.lsp4j.WorkspaceSymbolParams;
import org.eclipse.lsp4j.jsonrpc.messages.Either;
import org.eclipse.lsp4j.jsonrpc.messages.Either3;
import org.eclipse.lsp4j.PrepareRenameDefaultBehavior;
import org.eclipse.lsp4j.WorkspaceSymbol;
import com.privavik.eclipse.lsp4j.services.LanguageServer;
import com.privavik.eclipse.lsp4j.services.TextDocumentService;
import org.eclipse.lsp4j.services.WorkspaceService;
import com.google.gson.JsonPrimitive;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

/**
 * Implements the text document and workspace services on the same object, so
 * getTextDocumentService can hand back this instance.
 */
public class DelegateLanguageServer
        implements LanguageServer, TextDocumentService, WorkspaceService {

    /**
     * Consulted in insertion order and the first match wins, so the order of the try blocks in the
     * constructor sets the priority: the JDT handler, then JSP, then the optional editor bundle's
     * handler, then the generic text editor handler.
     */
    private List<IDelegateLanguageHandler> delegates = new ArrayList<>();
    /**
     * Not part of the list above, so it answers only when no listed handler claims a document and
     * symbol never asks it; it stays null if its constructor threw.
     */
    private GenericLanguageServer genericDelegate;
    /**
     * Set by init; read for the session's edit mode, the end-to-end flag and decryption of command
     * arguments.
     */
    private IBackendConnection connection;
    /**
     * Assigned from the connection's service future in init, so it is set only once that future
     * has completed.
     */
    private IEditingService editingService;

    public DelegateLanguageServer() {

        // set up the generic delegate
        try {
            // Each handler is built in its own try block that catches Throwable, so a missing
            // class or a linkage error drops only that handler and the others still load.
            genericDelegate = new GenericLanguageServer();
        } catch (Throwable t) {
            CodeTogetherCore.log("Unable to create generic language server delegate", t);
        }

        // The JDT handler is loaded by class name from a separate bundle, which keeps this class
        // free of any compile-time tie to it; loading is tried only when the JDT UI bundle is
        // installed.
        try {
            // set up the JDT delegate
            if (Platform.getBundle("org.eclipse.jdt.ui") != null) {
                Bundle b = Platform.getBundle("com.privavik.eclipse.codetogether.epl");
                if (b != null) {
                    delegates.add(
                            (IDelegateLanguageHandler) b
                                    .loadClass(
                                            "com.privavik.eclipse.codetogether.binding.jdt.JDTLanguageServer")
                                    .newInstance());
                } else {
                    CodeTogetherCore.log(
                            "Detected CodeMix however Binding plugin could not be found");
                }
            }
        } catch (Throwable t) {
            CodeTogetherCore.log("Could not setup JDT language binding", t);
        }

        try {
            // set up the JSP delegate
            if (Platform.getBundle("org.eclipse.jst.jsp.ui") != null) {
                // Created directly, so this line links the JSP classes only when the JSP UI bundle
                // is present; a failure while linking them is caught below.
                delegates.add(new JSPLanguageServer());
            }
        } catch (Throwable t) {
            CodeTogetherCore.log("Could not setup JSP language binding", t);
        }

        try {
            // set up the editor delegate for CodeMix if present
            if (Platform.getBundle("com.privavik.eclipse.code.core") != null) {
                // Same reflective pattern as the JDT handler: the handler class is taken from its
                // own bundle only when the editor core bundle it serves is installed.
                Bundle b = Platform.getBundle("com.privavik.eclipse.codetogether.cm");
                if (b != null) {
                    delegates.add((IDelegateLanguageHandler) b
                            .loadClass(
                                    "com.privavik.eclipse.codetogether.binding.codemix.CodeMixLanguageServer")
                            .newInstance());
                } else {
                    CodeTogetherCore.log(
                            "Detected CodeMix however Binding plugin could not be found");
                }
            }
        } catch (Throwable t) {
            CodeTogetherCore.log("Could not setup CodeMix language binding", t);
        }

        // Both the generic editor bundle and the lsp4j bundle must be present, because this
        // handler depends on both.
        try {
            // set up the editor delegate for Generic Text Editors
            if (Platform.getBundle("org.eclipse.ui.genericeditor") != null
                    && Platform.getBundle("org.eclipse.lsp4j") != null) {
                delegates.add(new GenericTextEditorLanguageServer());
            }
        } catch (Throwable t) {
            CodeTogetherCore.log("Could not setup Generic Text Editor language binding", t);
        }

    }

    /**
     * Finds the delegate for the given text document
     *
     * @param document the document
     * @return the delegate or null
     */
    public IDelegateLanguageHandler findDelegate(TextDocumentIdentifier document) {
        // Linear scan that stops at the first handler whose handles returns true; for example, if
        // two handlers both claim a .jsp URI, the one added earlier gets every request for it.
        // With no match the generic handler is returned, which is null only if it failed to build.
        IDelegateLanguageHandler delegate = null;
        for (IDelegateLanguageHandler next : delegates) {
            if (next.handles(document)) {
                delegate = next;
                break;
            }
        }
        return delegate != null ? delegate : genericDelegate;
    }

    @Override
    public CompletableFuture<InitializeResult> initialize(InitializeParams params) {

        // The advertised capabilities are fixed and do not depend on which handlers actually
        // loaded.
        ServerCapabilities caps = new ServerCapabilities();
        caps.setCodeActionProvider(true);
        caps.setDocumentSymbolProvider(true);
        caps.setDefinitionProvider(true);
        caps.setReferencesProvider(true);
        caps.setHoverProvider(true);
        caps.setTypeHierarchyProvider(true);
        caps.setImplementationProvider(true);
        caps.setCallHierarchyProvider(true);
        caps.setWorkspaceSymbolProvider(true);

        // Advertising prepare support tells the client to send prepareRename before rename.
        RenameOptions renameOptions = new RenameOptions();
        renameOptions.setPrepareProvider(true);
        caps.setRenameProvider(renameOptions);

        return CompletableFuture.completedFuture(new InitializeResult(caps));
    }

    @Override
    public CompletableFuture<Object> shutdown() {
        // Completes at once with a placeholder object and does nothing else.
        return CompletableFuture.completedFuture(new Object());
    }

    @Override
    public void exit() {
    }

    @Override
    public TextDocumentService getTextDocumentService() {
        // Returns this instance, since the class implements TextDocumentService itself.
        return this;
    }

    @Override
    public WorkspaceService getWorkspaceService() {
        return null;
    }

    @Override
    public void didOpen(DidOpenTextDocumentParams params) {
    }

    @Override
    public void didChange(DidChangeTextDocumentParams params) {
    }

    @Override
    public void didClose(DidCloseTextDocumentParams params) {
    }

    @Override
    public void didSave(DidSaveTextDocumentParams params) {
    }

    @Override
    public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
            DocumentSymbolParams params) {
        // Every request method below follows this pattern: a null handler means nothing matched
        // and no generic handler exists, so the request gets an empty or null reply of its
        // expected type.
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.documentSymbol(params);
        }
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
            DefinitionParams params) {
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.definition(params);
        }
        return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
    }

    @Override
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(
            ImplementationParams params) {
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.implementation(params);
        }
        return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
    }

    @Override
    public CompletableFuture<List<? extends Location>> references(ReferenceParams params) {
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.references(params);
        }
        return CompletableFuture.completedFuture(Collections.emptyList());
    }

    @Override
    public CompletableFuture<Hover> hover(HoverParams position) {
        IDelegateLanguageHandler delegate = findDelegate(position.getTextDocument());
        if (delegate != null) {
            return delegate.hover(position);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Either3<Range, PrepareRenameResult, PrepareRenameDefaultBehavior>> prepareRename(
            PrepareRenameParams params) {
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            // lsp4j 0.23 answers this request with a three-way union; the delegates give the
            // first two.
            return delegate.prepareRename(params).thenApply(answer -> answer == null ? null
                    : answer.isLeft() ? Either3.forFirst(answer.getLeft()) : Either3.forSecond(answer.getRight()));
        }
        // Under the language server protocol, a null reply tells the client that no rename is
        // possible at that position.
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<WorkspaceEdit> rename(RenameParams params) {
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.rename(params);
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Type hierarchy support
     *
     * @param params hierarchy invocation params
     * @return result future
     */
    public CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params) {
        // Carries no @Override because it uses the project's own type hierarchy types; the routing
        // is the same as for the standard requests.
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.typeHierarchy(params);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(
            CallHierarchyPrepareParams params) {
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.prepareCallHierarchy(params);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(
            CallHierarchyIncomingCallsParams params) {
        // Call hierarchy follow-up requests carry no text document, so the item's URI is wrapped
        // in an identifier and the usual URI matching picks the handler.
        IDelegateLanguageHandler delegate = findDelegate(
                new TextDocumentIdentifier(params.getItem().getUri()));
        if (delegate != null) {
            return delegate.callHierarchyIncomingCalls(params);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(
            CallHierarchyOutgoingCallsParams params) {
        IDelegateLanguageHandler delegate = findDelegate(
                new TextDocumentIdentifier(params.getItem().getUri()));
        if (delegate != null) {
            return delegate.callHierarchyOutgoingCalls(params);
        }
        return CompletableFuture.completedFuture(null);
    }

    @Override
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(
            CompletionParams position) {
        // Sessions where only the host may edit get an empty list before any handler is asked;
        // formatting, codeAction and executeCommand start with the same check.
        if (connection.getPermissions()
                .edit() == SessionPermissions.EditMode.HOST_ONLY) {
            return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
        }

        // check for '<' character being typed...
        // this combines with the context menu action from Eclipse
        // to trigger autocompletion on Close Tag for some
        // XML type based files
        if (position.getContext() != null && "<".equals(position.getContext()
                .getTriggerCharacter())) {
            // Lower-casing makes the extension test case-insensitive: with a '<' trigger,
            // "Page.JSP" passes and goes on to the handler, while "Main.java" gets an empty list
            // at once.
            String name = position.getTextDocument()
                    .getUri()
                    .toLowerCase();
            boolean isXMLType = name.endsWith(".xml") || name.endsWith(".html")
                    || name.endsWith(".xhtml") || name.endsWith(".jsp");
            if (!isXMLType) {
                // we disable autocomplete as it is of no value during the
                // type time and simply disturbs the user
                return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
            }
        }

        // The delegate runs inside runInEditor and keeps the editor held until delegateDone completes.
        // A job does the waiting so this thread is not blocked.
        IDelegateLanguageHandler delegate = findDelegate(position.getTextDocument());
        if (delegate != null) {
            try {
                // This is the future handed back to the caller; the job completes it, and nothing
                // returned by runInEditor does.
                final CompletableFuture<Either<List<CompletionItem>, CompletionList>> result = new CompletableFuture<>();
                editingService.runInEditor(position.getTextDocument()
                        .getUri(), true, false, (handle, file) -> {

                            // we use awaiting completion future to not release
                            // thread
                            // lock until it is all resolved...
                            CompletableFuture<Void> delegateDone = new CompletableFuture<Void>();

                            // The handler is called inside the editor callback, so its work starts
                            // while the editor is held.
                            CompletableFuture<Either<List<CompletionItem>, CompletionList>> completionFuture = delegate
                                    .completion(position);

                            // we're going to run the computation from a job
                            // this allows us to interact with UI
                            Job job = new Job("Content assist job") {
                                @Override
                                protected IStatus run(IProgressMonitor monitor) {

                                    try {
                                        // thenAccept passes the handler's answer to result and
                                        // releases the editor; get waits at most 10 seconds. On a
                                        // timeout, an interruption or a handler failure, the catch
                                        // completes result with null and still releases the
                                        // editor, and a handler answer that comes later is ignored
                                        // because result is already complete.
                                        completionFuture.thenAccept(results -> {
                                            result.complete(results);
                                            delegateDone.complete(null);
                                        })
                                                .get(10, TimeUnit.SECONDS);
                                    } catch (Exception e) {
                                        result.complete(null);
                                        delegateDone.complete(null);
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            // A system job does not appear in the progress UI.
                            job.setSystem(true);
                            job.schedule();

                            // runInEditor keeps the editor held until this future completes, which
                            // happens only in the job above.
                            return delegateDone;
                        });
                // If runInEditor throws FileNotFoundException for the URI, the empty catch lets
                // control fall through to the empty list below.
                return result;
            } catch (FileNotFoundException e) {
            }
        }
        return CompletableFuture.completedFuture(Either.forLeft(Collections.emptyList()));
    }

    /**
     * Same editor hold and 10-second job as completion. The caller gets null when no handler
     * matches, the file is not found, the wait times out or the handler fails.
     */
    public CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(
            TextDocumentIdentifier document, Position p, String id) {
        IDelegateLanguageHandler delegate = findDelegate(document);
        if (delegate != null) {
            try {
                final CompletableFuture<CompletionEvaluation> result = new CompletableFuture<>();
                editingService.runInEditor(document.getUri(), true, false, (handle, file) -> {

                    // we use awaiting completion future to not release thread
                    // lock until it is all resolved...
                    CompletableFuture<Void> delegateDone = new CompletableFuture<Void>();

                    CompletableFuture<CompletionEvaluation> completionAboutToBeInserted = delegate
                            .completionAboutToBeInserted(document, p, id);

                    // we're going to run the computation from a job
                    // this allows us to interact with UI
                    Job job = new Job("Content assist job") {
                        @Override
                        protected IStatus run(IProgressMonitor monitor) {

                            try {
                                completionAboutToBeInserted.thenAccept(results -> {
                                    result.complete(results);
                                    delegateDone.complete(null);
                                })
                                        .get(10, TimeUnit.SECONDS);
                            } catch (Exception e) {
                                result.complete(null);
                                delegateDone.complete(null);
                            }
                            return Status.OK_STATUS;
                        }
                    };
                    job.setSystem(true);
                    job.schedule();

                    return delegateDone;
                });
                return result;
            } catch (FileNotFoundException e) {
            }
        }

        return CompletableFuture.completedFuture(null);
    }

    /**
     * Called directly on the handler, without holding the editor or running a job.
     */
    public void hideCompletionPopup(TextDocumentIdentifier document) {
        IDelegateLanguageHandler delegate = findDelegate(document);
        if (delegate != null) {
            delegate.hideCompletionPopup(document);
        }
    }

    @Override
    public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params) {
        if (connection.getPermissions()
                .edit() == SessionPermissions.EditMode.HOST_ONLY) {
            return CompletableFuture.completedFuture(new ArrayList<>());
        }
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.formatting(params);
        }
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Stores the connection at once, but the editing service arrives later through the future's
     * callback.
     */
    public void init(IBackendConnection connection) {
        this.connection = connection;
        this.connection.getService(IEditingService.class)
                .thenAccept(service -> {
                    editingService = service;
                });
    }

    @Override
    public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(
            CodeActionParams params) {
        if (connection.getPermissions()
                .edit() == SessionPermissions.EditMode.HOST_ONLY) {
            return CompletableFuture.completedFuture(new ArrayList<>());
        }
        IDelegateLanguageHandler delegate = findDelegate(params.getTextDocument());
        if (delegate != null) {
            return delegate.codeAction(params);
        }
        // With no handler, the reply comes from the interface's default method.
        return TextDocumentService.super.codeAction(params);
    }

    @Override
    public CompletableFuture<Object> executeCommand(ExecuteCommandParams params) {
        if (connection.getPermissions()
                .edit() == SessionPermissions.EditMode.HOST_ONLY) {
            return CompletableFuture.completedFuture(null);
        }
        // In end-to-end sessions the first argument holds the whole argument list in encrypted
        // form, either as a JSON primitive or as another object converted through toString. The
        // decrypted text is parsed as a JSON list, and that list replaces all the arguments.
        if (connection.isEndToEnd()) {
            Object raw = params.getArguments()
                    .get(0);
            String encrypted;
            if (raw instanceof JsonPrimitive) {
                encrypted = ((JsonPrimitive) raw).getAsString();
            } else {
                encrypted = raw.toString();
            }
            String decrypted = connection.decrypt(encrypted, false);
            params.setArguments(
                    JsonUtil.fromJson(decrypted, List.class));
        }
        // After any decryption, the first argument must be the document URI as a String; it
        // chooses the handler exactly as a text document would.
        String uri = ((String) params.getArguments()
                .get(0));
        TextDocumentIdentifier doc = new TextDocumentIdentifier(uri);
        IDelegateLanguageHandler delegate = findDelegate(doc);
        if (delegate != null) {
            return delegate.executeCommand(params);
        }
        return WorkspaceService.super.executeCommand(params);
    }

    @Override
    public CompletableFuture<Either<List<? extends SymbolInformation>, List<? extends WorkspaceSymbol>>> symbol(
            WorkspaceSymbolParams params) {

        // The shared list is filled from handler callbacks that may run on different threads,
        // which is why writes to it are synchronized.
        CompletableFuture<List<? extends SymbolInformation>> result = new CompletableFuture<>();
        List<SymbolInformation> results = new ArrayList<>();

        // Returns early because with no handlers the counter below would never reach zero and the
        // future would never complete.
        if (delegates.isEmpty()) {
            result.complete(results);
            return result.thenApply(Either::forLeft);
        }

        // Starts at the number of handlers and each reply lowers it by one; with three handlers,
        // the third reply takes it from 1 to 0 and completes the result. Calling symbol through
        // thenCompose turns an exception thrown by the handler into a failed future, so that reply
        // is still counted.
        AtomicInteger delegateCounter = new AtomicInteger(delegates.size());
        // ask all delegates
        delegates.forEach(delegate -> CompletableFuture.completedFuture(params)
                .thenCompose(delegate::symbol)
                .whenComplete((symbols, error) -> {
                    synchronized (results) {
                        // A null or failed reply still counts toward the total but adds nothing.
                        if (symbols != null) {
                            results.addAll(symbols);
                        }
                    }
                    if (delegateCounter.decrementAndGet() == 0) {
                        // done
                        result.complete(results);
                    }
                }));

        return result.thenApply(Either::forLeft);
    }

    /**
     * Configuration change and watched file notifications are accepted and ignored.
     */
    @Override
    public void didChangeConfiguration(DidChangeConfigurationParams params) {
    }

    @Override
    public void didChangeWatchedFiles(DidChangeWatchedFilesParams params) {
    }
}
