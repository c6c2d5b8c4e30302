/*
 * Incoming editing events keyed by document URI, matching the requests in IClEditingService:
 * saved, formatted, closed, reverted and patched documents, plus syncing one or many URIs. It also
 * lets other code run work against the editor of a URI through RunOnEditor, and query or enrich
 * position and range data for that document. ClServices registers it with ClEditingEventsHandler
 * as the editing_events callback.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import org.eclipse.lsp4j.Range;
import com.privavik.eclipse.lsp4j.RangeContext;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;

//gen-code:start-nofuture
@SuppressWarnings("squid:S1214")
public interface IClEditingEvents extends IClDirectIncomingAPI {

  /**
   * Work to run against an open editor; the returned future tells the caller when that work is
   * done.
   */
  public interface RunOnEditor {
    CompletableFuture<Void> run(ClEditingEventsHandler.EditorHandle handle, IFile file);
  };

  void saved(String uri, String optionalText) throws FileNotFoundException;

  void formatted(String uri) throws FileNotFoundException;

  void sync(String uri) throws FileNotFoundException;

  void syncMulti(String[] uri);

  void closed(String uri, String text) throws FileNotFoundException;

  void closedAndReverted(String uri, String text) throws FileNotFoundException;

  /**
   * Carries the revision the change applies to, the revision it produces, the unified diff and the
   * full new content.
   */
  void patched(String uri, RevisionId baseRevision, RevisionId newRevision, String unified,
      String newContent) throws FileNotFoundException;

  void runInEditor(String uri, boolean skipInitialSync, RunOnEditor runnable)
      throws FileNotFoundException;

  void runInEditor(String uri, boolean skipInitialSync, boolean preventEditorClose,
      RunOnEditor runnable) throws FileNotFoundException;

  /**
   * Fullest overload: adds a callback run when the work finishes and a flag choosing asynchronous
   * execution.
   */
  void runInEditor(String uri, boolean skipInitialSync, boolean preventEditorClose,
      RunOnEditor runnable, Runnable onFinish, boolean async)
      throws FileNotFoundException;

  void triggerPartActivated(IEditorPart editor);

  boolean isModifiedDuringThisSession(String uri);

  void injectPositionContext(String uri, TextDocumentPositionParams position);

  int resolveRangeContext(String uri, Range range, RangeContext rangeContext);
}
//gen-code:end
