package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.comms.IDirectIncomingAPI;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import com.privavik.eclipse.lsp4j.PositionContext;
import org.eclipse.lsp4j.PrepareRenameResult;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.TypeHierarchyItem;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;

/**
 * Direct incoming API acting on editors by uri. Methods declaring FileNotFoundException can fail
 * when the uri resolves to no file.
 */
public interface IEditingService extends IDirectIncomingAPI {

  /**
   * Callback given an editor handle and its workspace file. Returning a future lets the work
   * complete asynchronously.
   */
  interface RunOnEditor {
    CompletableFuture<Void> run(EclipseEditingService.EditorHandle handle, IFile file);
  }

  void save(String uri) throws FileNotFoundException;

  /**
   * Close file in editor or mark as closed on host on provided edit ID.
   * 
   * @param uri
   * @param editId
   * @throws FileNotFoundException
   */
  void close(String uri, String editId) throws FileNotFoundException;

  /**
   * Close file in editor without saving changes or mark as closed on host on provided edit ID.
   * 
   * @param uri
   * @param editId
   * @throws FileNotFoundException
   */
  void closeAndRevert(String uri, String editId) throws FileNotFoundException;

  /**
   * Takes both the remote and the local revision IDs along with the content and the editor
   * identity. The result arrives asynchronously.
   */
  CompletableFuture<TextDocumentContentChangeResult> patch(String uri, RevisionId theirRevisionId, RevisionId ourRevisionId, String content,
      String identity) throws FileNotFoundException;

  /**
   * Run within an editor context
   * 
   * @param uri
   * @param create
   * @param runOnEditor
   * @throws FileNotFoundException
   */
  void runInEditor(String uri, boolean create, RunOnEditor runOnEditor) throws FileNotFoundException;
  /**
   * Run within an editor context with option to activate it
   * 
   * @param uri
   * @param create
   * @param activate
   * @param runOnEditor
   * @throws FileNotFoundException
   */
  void runInEditor(String uri, boolean create, boolean activate, RunOnEditor runOnEditor) throws FileNotFoundException;

  /**
   * Runs synchronously and returns no result.
   */
  void format(String uri) throws FileNotFoundException;

  /**
   * Raise events for Eclipse platform that new editor is opened.
   * 
   * @param editorPart
   */
  void triggerPartActivated(IEditorPart editorPart);

  /**
   * Resolves from a full parameter object. The overload below resolves from a uri plus a context.
   */
  int resolvePositionContext(TextDocumentPositionParams pp);

  int resolvePositionContext(String uri, PositionContext context);

  /**
   * These overloads cover each LSP result type that carries a range: text edits, rename
   * preparation, locations and hierarchy items.
   */
  void injectRangeContext(String uri, TextEdit render, Position position);

  /**
   * Takes the uri separately, because a rename preparation result carries none.
   */
  void injectRangeContext(String uri, PrepareRenameResult prepareRenameResult);

  /**
   * No uri parameter, because a location carries its own.
   */
  void injectRangeContext(Location location);

  void injectRangeContext(TypeHierarchyItem item);

  void injectRangeContext(CallHierarchyItem item);

}
