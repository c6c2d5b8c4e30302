/*
 * Outbound completion calls: the backend evaluates a completion before it is inserted, is told
 * once it was inserted, and can be asked to hide the completion popup for a URI.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.CompletionAboutToBeInsertedParams;
import com.privavik.eclipse.codetogether.apis.structs.CompletionEvaluation;
import com.privavik.eclipse.codetogether.apis.structs.CompletionInsertedParams;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;
import org.eclipse.lsp4j.Position;

import java.util.concurrent.CompletableFuture;

//gen-code:start-nofuture
@SuppressWarnings("squid:S1214")
public interface IClCompletionService extends IClOutboundAPI {

  CompletableFuture<CompletionEvaluation> completionAboutToBeInserted(String uri, Position triggerPosition,
      String textEditText);

  /**
   * Same evaluation as the three-argument form, with its inputs bundled in one parameter object.
   */
  CompletableFuture<CompletionEvaluation> completionAboutToBeInsertedV2(CompletionAboutToBeInsertedParams request);

  void completionInserted(CompletionInsertedParams request);

  default void hideCompletionPopup(String uri) {
    // default implementation does nothing
  }
}
//gen-code:end
