/*
 * Hooks around inserting a chosen completion: an asynchronous yes-or-no check beforehand, given
 * the position and its context, and a notification afterwards.
 */
package com.privavik.eclipse.codetogether.api;

import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;

import java.util.concurrent.CompletableFuture;

public interface IContentAssistCallback {

    CompletableFuture<Boolean> completionAboutToBeInserted(CompletionItem selectedItem, Position position, PositionContext positionContext);

    void completionInserted(CompletionItem item);

}
