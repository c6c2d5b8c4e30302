/*
 * Declares incoming completion calls: two asynchronous evaluations before a completion is
 * inserted, one taking URI, position and completion id and a V2 taking a parameter object, plus a
 * notice once inserted and a request to hide a popup by completion id.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.CompletionAboutToBeInsertedParams;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.apis.structs.CompletionInsertedParams;
import com.privavik.eclipse.codetogether.comms.IDirectIncomingAPI;
import org.eclipse.lsp4j.Position;

import java.util.concurrent.CompletableFuture;

public interface ICompletionService extends IDirectIncomingAPI {

  CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(String uri, Position position, String completionId);

  CompletableFuture<CompletionEvaluation> completionAboutToBeInsertedV2(CompletionAboutToBeInsertedParams param);

  void completionInserted(CompletionInsertedParams param);

  void hideCompletionPopup(String completionId);

}
