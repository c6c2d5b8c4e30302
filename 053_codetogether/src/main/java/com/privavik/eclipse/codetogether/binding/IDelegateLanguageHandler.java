/*
 * Defines what a language-specific handler must supply so the dispatching server can forward
 * requests to it. handles decides whether the handler owns a document, and most other methods
 * mirror one language server request and return a future holding the reply.
 * completionAboutToBeInserted and hideCompletionPopup go beyond the standard requests and deal
 * with completion state in the editor.
 */
package com.privavik.eclipse.codetogether.binding;

import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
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

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IDelegateLanguageHandler {

    /**
     * Asked for each request in list order until one returns true, so a handler that claims too
     * many URIs hides every handler added after it.
     */
    public boolean handles(TextDocumentIdentifier document);

    public CompletableFuture<Object> shutdown();

    public CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> documentSymbol(
            DocumentSymbolParams params);

    /**
     * Takes the base position type, so the DefinitionParams and HoverParams that the server
     * forwards fit as subtypes.
     */
    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> definition(
            TextDocumentPositionParams params);

    public CompletableFuture<Either<List<? extends Location>, List<? extends LocationLink>>> implementation(
            ImplementationParams params);

    public CompletableFuture<List<? extends Location>> references(ReferenceParams params);

    public CompletableFuture<Hover> hover(TextDocumentPositionParams position);

    public CompletableFuture<TypeHierarchyItem> typeHierarchy(TypeHierarchyParams params);

    public CompletableFuture<List<CallHierarchyItem>> prepareCallHierarchy(
            CallHierarchyPrepareParams params);

    public CompletableFuture<List<CallHierarchyIncomingCall>> callHierarchyIncomingCalls(
            CallHierarchyIncomingCallsParams params);

    public CompletableFuture<List<CallHierarchyOutgoingCall>> callHierarchyOutgoingCalls(
            CallHierarchyOutgoingCallsParams params);

    /**
     * Called while the editor is held; if the future has not completed within 10 seconds, the
     * caller answers null and releases the editor.
     */
    public CompletableFuture<Either<List<CompletionItem>, CompletionList>> completion(
            CompletionParams position);

    /**
     * Runs under the same editor hold and 10-second limit as completion.
     */
    public CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(
            TextDocumentIdentifier document, Position p, String id);

    public void hideCompletionPopup(TextDocumentIdentifier document);

    public CompletableFuture<List<? extends TextEdit>> formatting(DocumentFormattingParams params);

    public CompletableFuture<List<Either<Command, CodeAction>>> codeAction(CodeActionParams params);

    /**
     * In end-to-end sessions the arguments arrive already decrypted, and the first one is the
     * document URI that selected this handler.
     */
    public CompletableFuture<Object> executeCommand(ExecuteCommandParams params);

    /**
     * Asked of every listed handler, and the replies are merged; a null or failed reply adds no
     * symbols but still counts as answered.
     */
    public CompletableFuture<List<? extends SymbolInformation>> symbol(WorkspaceSymbolParams params);

    /**
     * Left carries a range and right a full result; the server turns either one into the matching
     * branch of the three-way reply.
     */
    public CompletableFuture<Either<Range, PrepareRenameResult>> prepareRename(PrepareRenameParams params);

    public CompletableFuture<WorkspaceEdit> rename(RenameParams params);

}
