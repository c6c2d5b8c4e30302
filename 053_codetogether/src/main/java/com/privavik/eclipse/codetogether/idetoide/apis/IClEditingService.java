/*
 * Outbound editing requests per document URI; save and patch return futures the caller can wait
 * on, while close, closeAndRevert and format are sent without a result. IClEditingEvents declares
 * the matching incoming events.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

//gen-code:start-nofuture
@SuppressWarnings("squid:S1214")
public interface IClEditingService extends IClOutboundAPI {

  CompletableFuture<Void> save(String uri);

  void close(String uri, String text);

  void closeAndRevert(String uri, String text);

  void format(String uri);

  CompletableFuture<TextDocumentContentChangeResult> patch(String uri, RevisionId baseRevision,
      RevisionId newRevision, String unified, String newContent);

}
//gen-code:end
