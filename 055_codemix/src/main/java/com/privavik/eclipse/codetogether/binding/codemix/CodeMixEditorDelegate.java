/*
 * Applies incoming collaborative edits to an engine-backed CodeEditor and reports the outcome
 * through editFuture. Both edit overloads follow the same path. They convert the LSP deltas to
 * engine changes and ask the engine to apply them. On the UI thread, inside
 * applyingEditExternally, they replay the changes the engine returns on the opened document, then
 * update the revision and check the checksum. If the editor isn't ready yet, a background job
 * polls every 100 ms until isEditorReady reports true. The overloads differ in the service types
 * they take, in presence tracking and in how the checksum is validated.
 */
package com.privavik.eclipse.codetogether.binding.codemix;

import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.Change;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.editor.CodeDocument;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.editor.EclipseChange;
import com.privavik.eclipse.codetogether.CodeTogetherCore;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.structs.RevisionId;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeDelta;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChangeResult.ChangeApplied;
import com.privavik.eclipse.codetogether.apis.structs.TextDocumentContentChecksum;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import com.privavik.eclipse.codetogether.idetoide.services.ClRevisionManager;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.services.IEditDelegate;
import com.privavik.eclipse.codetogether.utils.RevisionManager;
import org.eclipse.lsp4j.Position;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

@SuppressWarnings("restriction")
public class CodeMixEditorDelegate implements IEditDelegate {

    /**
     * The reflective handle is cached after the first lookup, so later readiness checks, including
     * those from the polling job, skip getDeclaredMethod.
     */
    private Method isEditorReady; 

   @Override
   public void edit(String uri, EclipseEditingService editingService, EclipseEditingService.EditorHandle editorHandle,
         TextDocumentContentChangeDelta[] changes, RevisionId after, TextDocumentContentChecksum checksum,
         CompletableFuture<TextDocumentContentChangeResult> editFuture, RevisionManager revisionManager,
         IPresenceService presenceService) {
      CodeEditor editor = (CodeEditor) editorHandle.editor;
      File file = CodeService.getFile(editor);
      
            
      try {
         List<Change> codeChanges = new ArrayList<Change>();
         for (TextDocumentContentChangeDelta next : changes) {
            Position start = next.range.getStart();
            Position end = next.range.getEnd();
            com.privavik.eclipse.code.core.engine.model.Range range;
            
            range = new com.privavik.eclipse.code.core.engine.model.Range(start.getCharacter() + 1, start.getLine() + 1, end.getCharacter() + 1, end.getLine() + 1);
            codeChanges.add(new Change(range, next.text));
         }
   
         // With no deltas there is nothing to send, so the edit is reported clean at once.
         if (codeChanges.isEmpty()) {
            editFuture.complete(new TextDocumentContentChangeResult(ChangeApplied.appliedclean));
            return;
         }
         
         // The work is wrapped in a runnable so it can run immediately or later from the waiting
         // job. Exceptions while starting it report appliedbadchecksum.
         Runnable editRun = () -> {
            try {

               CompletableFuture<List<Change>> applyFuture = EngineService
                     .getEngine().applyChange(file, codeChanges);

               // This branch is separate from thenAccept. When the engine rejects the changes, the
               // consumer below never runs and the edit is reported as a revision mismatch.
               applyFuture.exceptionally(e -> {
                  editFuture.complete(
                        new TextDocumentContentChangeResult(ChangeApplied.revisionmismatch));
                  CodeTogetherCore.log(e);
                  return null;
               });

               applyFuture.thenAccept(applied -> {
                  // Document updates are posted to the UI thread and run inside the editing
                  // service's applyingEditExternally callback.
                  EclipseEditingService.runInUIAsync(
                        () -> editingService.applyingEditExternally(editorHandle, () -> {
                           CodeDocument doc = (CodeDocument) editor.getOpenedDocument();
                           // This replays the changes the engine returned, not the incoming
                           // deltas. Each one is converted to an offset and length replacement
                           // against the current document.
                           for (Change next : applied) {
                              try {
                                 EclipseChange eclipseChange = CodeDocumentUtil.transformChange(next,
                                       doc);
   
                                 // Each replace passes a modification stamp one greater than the
                                 // document's current stamp.
                                 doc.replace(eclipseChange.getOffset(), eclipseChange.getLength(),
                                       eclipseChange.getText(), doc.getModificationStamp() + 1);
                              } catch (Exception e) {
                                 // The first failed replacement skips the rest and reports
                                 // appliedbadchecksum. Later complete calls below then have no
                                 // effect, because a CompletableFuture keeps its first completion.
                                 editFuture.complete(new TextDocumentContentChangeResult(
                                       ChangeApplied.appliedbadchecksum));
                                 break;
                              }
                           }
                           // The revision is advanced even when a replacement failed.
                           revisionManager.update(uri, after);
                           if (presenceService != null) {
                              presenceService.trackEdittingActivity(uri);
                           }
                           // Without a checksum there is nothing to compare, so the result is
                           // clean.
                           if (checksum != null) {
                              editingService.validateChecksumForResult(editFuture, doc, checksum);
                           } else {   
                              editFuture.complete(
                                 new TextDocumentContentChangeResult(ChangeApplied.appliedclean));
                           }
                        }));
               });
               
            } catch (Exception e) {
               editFuture.complete(new TextDocumentContentChangeResult(ChangeApplied.appliedbadchecksum));
            }
         };
         
         // When the editor is already ready, the edit runs on the calling thread.
         if (isEditorReady(editor)) {
            editRun.run();
            return;
         }
         
         // Otherwise each job run checks readiness again and reschedules itself 100 ms later. Once
         // the editor is ready, it applies the edit a single time.
         Job j = new Job("Wait for editor") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
               if (isEditorReady(editor))
                  editRun.run();
               else
                  schedule(100);
               return Status.OK_STATUS;
            }
         };
         // As a system job it is kept out of the progress UI.
         j.setSystem(true);
         j.schedule(100);
            
      } catch (Exception e) {
         // A failure while building the changes or scheduling the job reports appliedbadchecksum.
         editFuture.complete(new TextDocumentContentChangeResult(ChangeApplied.appliedbadchecksum));
      } 
   }
   
   /**
    * Same flow as the other overload, but for the ClEditingEventsHandler services. It records no
    * editing activity, and checksum validation receives the uri and editor handle instead of
    * editFuture.
    */
   @Override
   public void edit(String uri, ClEditingEventsHandler editingService, ClEditingEventsHandler.EditorHandle editorHandle,
         TextDocumentContentChangeDelta[] changes, RevisionId after, TextDocumentContentChecksum checksum,
         CompletableFuture<TextDocumentContentChangeResult> editFuture, ClRevisionManager revisionManager,
         IClPresenceServiceClient presenceService) {
      CodeEditor editor = (CodeEditor) editorHandle.editor;
      File file = CodeService.getFile(editor);
      
            
      try {
         List<Change> codeChanges = new ArrayList<Change>();
         for (TextDocumentContentChangeDelta next : changes) {
            Position start = next.range.getStart();
            Position end = next.range.getEnd();
            com.privavik.eclipse.code.core.engine.model.Range range;
            
            // This uses the same column-first, one-based conversion as the other overload.
            range = new com.privavik.eclipse.code.core.engine.model.Range(start.getCharacter() + 1, start.getLine() + 1, end.getCharacter() + 1, end.getLine() + 1);
            codeChanges.add(new Change(range, next.text));
         }
   
         if (codeChanges.isEmpty()) {
            editFuture.complete(new TextDocumentContentChangeResult(ChangeApplied.appliedclean));
            return;
         }
         
         Runnable editRun = () -> {
            try {

               CompletableFuture<List<Change>> applyFuture = EngineService
                     .getEngine().applyChange(file, codeChanges);

               applyFuture.exceptionally(e -> {
                  editFuture.complete(
                        new TextDocumentContentChangeResult(ChangeApplied.revisionmismatch));
                  CodeTogetherCore.log(e);
                  return null;
               });

               applyFuture.thenAccept(applied -> {
                  EclipseEditingService.runInUIAsync(
                        () -> editingService.applyingEditExternally(editorHandle, () -> {
                           CodeDocument doc = (CodeDocument) editor.getOpenedDocument();
                           for (Change next : applied) {
                              try {
                                 EclipseChange eclipseChange = CodeDocumentUtil.transformChange(next,
                                       doc);
   
                                 doc.replace(eclipseChange.getOffset(), eclipseChange.getLength(),
                                       eclipseChange.getText(), doc.getModificationStamp() + 1);
                              } catch (Exception e) {
                                 editFuture.complete(new TextDocumentContentChangeResult(
                                       ChangeApplied.appliedbadchecksum));
                                 break;
                              }
                           }
                           // The revision is advanced here too, even after a failed replacement.
                           revisionManager.update(uri, after);
                           if (checksum != null) {
                              editingService.validateChecksumForResult(uri, editorHandle, doc, checksum);
                           } else {   
                              editFuture.complete(
                                 new TextDocumentContentChangeResult(ChangeApplied.appliedclean));
                           }
                        }));
               });
               
            } catch (Exception e) {
               editFuture.complete(new TextDocumentContentChangeResult(ChangeApplied.appliedbadchecksum));
            }
         };
         
         if (isEditorReady(editor)) {
            editRun.run();
            return;
         }
         
         Job j = new Job("Wait for editor") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
               if (isEditorReady(editor))
                  editRun.run();
               else
                  schedule(100);
               return Status.OK_STATUS;
            }
         };
         j.setSystem(true);
         j.schedule(100);
            
      } catch (Exception e) {
         editFuture.complete(new TextDocumentContentChangeResult(ChangeApplied.appliedbadchecksum));
      } 
   }
   
   /**
    * Calls the editor's declared isEditorReady method through reflection. getDeclaredMethod with
    * setAccessible lets it reach the method even when it isn't public.
    */
   public Boolean isEditorReady(CodeEditor editor) {
      try {
        if (isEditorReady == null) {
            isEditorReady = CodeEditor.class.getDeclaredMethod("isEditorReady");
            isEditorReady.setAccessible(true);
        }
        return (Boolean) isEditorReady.invoke(editor);
      } catch (Exception e) {
        // Any reflective failure is logged and the editor is treated as ready, so edits are
        // applied at once instead of being polled indefinitely.
        CodeTogetherCore.log(e);
      }
      return true;
   }
}
