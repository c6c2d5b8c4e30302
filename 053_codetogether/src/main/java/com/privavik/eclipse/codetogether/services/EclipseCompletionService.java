/*
 * Adapts the language server's completion results for the backend connection.
 * completionAboutToBeInsertedV2 resolves the position context and builds a completion id, then
 * delegates to completionAboutToBeInserted, which asks EclipseLanguageServerService for the
 * evaluation. In end-to-end mode each returned text edit goes through adjustTextEdit, which
 * injects range context and encrypts its new text before the result is returned. init's
 * asynchronous service lookup must have completed before the completion or popup methods run,
 * since they use languageService directly.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.ICompletionService;
import com.privavik.eclipse.codetogether.apis.ILanguageServerService;
import com.privavik.eclipse.codetogether.apis.structs.CompletionAboutToBeInsertedParams;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.apis.structs.CompletionInsertedParams;
import com.privavik.eclipse.codetogether.completion.CompletionUtil;
import com.privavik.eclipse.codetogether.utils.EditorUtils;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextEdit;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

public class EclipseCompletionService implements ICompletionService {
    private EclipseLanguageServerService languageService;
    private IBackendConnection connection;

    @Override
    public void init(IBackendConnection connection) {
        // The service arrives through a future, so languageService stays null until it completes;
        // a call to completionAboutToBeInserted or hideCompletionPopup before then throws
        // NullPointerException.
        connection.getService(ILanguageServerService.class).thenAccept(
                s -> languageService = (EclipseLanguageServerService) s);
        this.connection = connection;
    }

    @Override
    public void dispose() {
    }

    @Override
    public CompletableFuture<CompletionEvaluation> completionAboutToBeInsertedV2(CompletionAboutToBeInsertedParams params) {
        EditorUtils.resolvePositionContext(params);
        return completionAboutToBeInserted(
                params.getTextDocument().getUri(), params.getPosition(), CompletionUtil.getUniqueCompletionId(params));
    }

    @Override
    public CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(String uri, Position p, String id) {
        return languageService.completionAboutToBeInserted(uri, p, id).thenApply(result -> {
            if (connection.isEndToEnd() && result != null) {
                // The main edit is adjusted only when its new text has more than one character,
                // while additional edits are adjusted whatever their length; only the main edit
                // gets the caret position p as its insertion context.
                if (result.textEdit != null && result.textEdit.getNewText().length() > 1) {
                    adjustTextEdit(uri, result.textEdit, p);
                }
                if (result.additionalTextEdits != null && result.additionalTextEdits.length > 0) {
                    Arrays.stream(result.additionalTextEdits).forEach(
                            edit -> adjustTextEdit(uri, edit, null));
                }
            }
            return result;
        });
    }

    @Override
    public void completionInserted(CompletionInsertedParams params) {
    }

    @Override
    public void hideCompletionPopup(String uri) {
        languageService.hideCompletionPopup(uri);
    }

    private void adjustTextEdit(String uri, TextEdit edit, Position insertContextFor) {
        EditorUtils.injectRangeContext(uri, edit, insertContextFor);

        Position start = edit.getRange().getStart();
        Position end = edit.getRange().getEnd();
        edit.getRange().setStart(new Position(start.getLine() + 1, start.getCharacter() + 1));
        edit.getRange().setEnd(new Position(end.getLine() + 1, end.getCharacter() + 1));

        edit.setRange(new Range(start, end));
        // Single-character text stays plain, so an edit inserting "(" is sent unencrypted while
        // one inserting "foo" is encrypted.
        if (edit.getNewText().length() > 1) {
            edit.setNewText(connection.encrypt(edit.getNewText(), false));
        }
    }
}
