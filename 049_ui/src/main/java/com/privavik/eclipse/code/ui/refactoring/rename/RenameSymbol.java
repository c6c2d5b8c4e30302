/*
 * Implements a rename refactoring that asks the language engine for the edits a symbol rename
 * needs and turns them into Eclipse text changes. The handler creates it with the word under the
 * caret and that word's file, and the input page supplies the new name. The LTK framework then
 * calls checkFinalConditions, which does all the work and stores the result in the change field
 * that createChange returns. Edits are grouped into one TextChange per workspace file: a
 * DocumentChange over a dirty editor's unsaved document, or otherwise a TextFileChange backed by a
 * file buffer. A failed validation, an engine failure or timeout, a rejected edit, or a file under
 * node_modules stops the refactoring.
 */
package com.privavik.eclipse.code.ui.refactoring.rename;

import com.privavik.eclipse.code.common.util.PlatformUIUtil;
import com.privavik.eclipse.code.core.engine.EngineService;
import com.privavik.eclipse.code.core.engine.model.ResourceEdit;
import com.privavik.eclipse.code.core.engine.model.WordAtPosition;
import com.privavik.eclipse.code.core.languages.ActionValidation;
import com.privavik.eclipse.code.core.languages.ActionValidationFactory;
import com.privavik.eclipse.code.core.languages.IActionValidator;
import com.privavik.eclipse.code.ui.CodeService;
import com.privavik.eclipse.code.ui.CodeUI;
import com.privavik.eclipse.code.ui.editor.CodeDocumentUtil;
import com.privavik.eclipse.code.ui.editor.CodeEditor;
import com.privavik.eclipse.code.ui.util.CodeUIUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.DocumentChange;
import org.eclipse.ltk.core.refactoring.NullChange;
import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextChange;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.swt.widgets.Display;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.texteditor.ITextEditor;

public class RenameSymbol extends Refactoring {

    /**
     * The engine needs the word's text, line and start column to locate the symbol.
     */
    private WordAtPosition word;
    private File file;
    private String newName;
    /**
     * Set only by checkFinalConditions, so it is null until that method has succeeded once.
     */
    private Change change;

    public RenameSymbol(WordAtPosition word, File file) {
        this.word = word;
        this.file = file;
    }

    @Override
    public String getName() {
        return "Rename Symbol";
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getOldName() {
        return this.word.getWord();
    }

    @Override
    public RefactoringStatus checkInitialConditions(IProgressMonitor monitor)
            throws CoreException, OperationCanceledException {
        // Nothing is checked here because the new name is not known yet; all validation happens in
        // checkFinalConditions.
        return new RefactoringStatus();
    }

    @Override
    public RefactoringStatus checkFinalConditions(IProgressMonitor monitor)
            throws CoreException, OperationCanceledException {
        // Runs the rename validator against the file the rename started in. A failure is logged
        // and cancels the refactoring instead of returning an error status.
        IActionValidator actionValidator = ActionValidationFactory
                .getInstance().getValidator(ActionValidation.RENAME);
        IStatus validateStatus = actionValidator.validate(file);
        if (!validateStatus.isOK()) {
            CodeUI.getDefault().log(validateStatus);
            throw new OperationCanceledException();
        }

        List<ResourceEdit> renameEdits;
        try {
            // Blocks for at most 10 seconds on the engine's future; a timeout, an interruption or
            // a failed computation all land in the catch below.
            renameEdits = EngineService.getEngine().getRenameEdits(file,
                    word.getLine(), word.getStartColumn(), newName).get(10,
                            TimeUnit.SECONDS);
        } catch (Exception e) {
            CodeUI.getDefault().log(e);
            // The error dialog is posted to the display thread so it can open whatever thread runs
            // this check.
            Display.getDefault().asyncExec(() -> MessageDialog.openError(
                    PlatformUIUtil.getActiveShell(), "Refactoring Failed",
                    "Required analysis for refactoring could not be completed. This could be due to an overloaded system, or a misconfiguration of a CodeMix extension. Additional information may be in the error log."));
            throw new OperationCanceledException();
        }
        // These maps are keyed by IFile so several ResourceEdits for the same file add to one
        // change and one document. managers holds the file buffers connected during the current
        // iteration.
        Map<IFile, TextChange> fileChanges = new HashMap<>();
        Map<IFile, IDocument> documents = new HashMap<>();
        Map<IFile, ITextFileBufferManager> managers = new HashMap<>();

        for (ResourceEdit resourceEdit : renameEdits) {
            // The first rejected edit aborts the whole rename with a fatal status. Changes built
            // so far are dropped and the change field is left as it was.
            if (resourceEdit.getRejectReason() != null) {
                return RefactoringStatus
                        .createFatalErrorStatus(resourceEdit.getRejectReason());
            }
            ResourceEdit.TextEdit textEdit = resourceEdit.text;
            // Resources that map to no workspace file are skipped without notice.
            Optional<IFile> workspaceFile = CodeUIUtil.findWorkspaceFile(
                    textEdit.resource);
            try {
                if (workspaceFile.isPresent()) {
                    TextChange change = null;
                    IDocument document = null;
                    ITextFileBufferManager manager = null;
                    IFile file = workspaceFile.get();
                    // Any path segment equal to node_modules counts, e.g.
                    // /app/node_modules/lib/x.js.
                    if (Arrays.asList(file.getFullPath().segments())
                            .contains("node_modules")) {
                        return RefactoringStatus.createFatalErrorStatus(
                                "Cannot rename a symbol in a module from node_modules folder.");
                    }
                    if (!fileChanges.containsKey(file)) {
                        // Non-null only when the file is open in a dirty code editor, so offsets
                        // are computed against the unsaved text.
                        document = getDocument(file);

                        if (document != null) {
                            // For /proj/src/a.ts the parent path is "/proj/src"; substring(1)
                            // drops the leading slash, giving "a.ts - proj/src".
                            String changeName = file.getName() + " - " + file
                                    .getFullPath().removeLastSegments(1)
                                    .toString().substring(1);
                            change = new DocumentChange(changeName, document);
                        } else {
                            change = new TextFileChange(getName(), file);
                            manager = FileBuffers.getTextFileBufferManager();
                            // The buffer must be connected before its document can be read; it is
                            // disconnected in the finally block.
                            manager.connect(file.getFullPath(),
                                    LocationKind.IFILE, null);
                            managers.put(file, manager);
                            ITextFileBuffer textFileBuffer = manager
                                    .getTextFileBuffer(file.getFullPath(),
                                            LocationKind.IFILE);
                            document = textFileBuffer.getDocument();
                        }
                        // A MultiTextEdit root lets each replace be added as a child; Eclipse's
                        // edit tree does not accept children whose ranges overlap.
                        change.setEdit(new MultiTextEdit());
                        fileChanges.put(file, change);
                        documents.put(file, document);
                    } else {
                        change = fileChanges.get(file);
                        document = documents.get(file);
                    }
                    for (com.privavik.eclipse.code.core.engine.model.Change edit : textEdit.edits) {
                        try {
                            // Converts the engine's position into an offset and length within this
                            // document.
                            Region region = CodeDocumentUtil
                                    .rangeToRegion(document, edit.getPosition());
                            ReplaceEdit replaceEdit = new ReplaceEdit(
                                    region.getOffset(), region.getLength(),
                                    edit.getText() != null ? edit.getText()
                                            : newName);
                            change.addEdit(replaceEdit);
                        } catch (BadLocationException e) {
                            CodeUI.getDefault().log(e);
                        }
                    }
                }
            } finally {
                // Runs after every ResourceEdit, including early returns, so each buffer connected
                // in that iteration is released and the map starts empty for the next one.
                managers.forEach((managedFile, bufferManager) -> {
                    try {
                        bufferManager.disconnect(managedFile.getFullPath(),
                                LocationKind.IFILE, null);
                    } catch (CoreException e) {
                        CodeUI.getDefault().log(e);
                    }
                });
                managers.clear();
            }
        }
        // If no edit reached a workspace file, a NullChange is used so createChange still returns
        // a Change.
        if (!fileChanges.isEmpty()) {
            this.change = new CompositeChange(getName(),
                    fileChanges.values().toArray(new Change[fileChanges.size()]));
        } else {
            this.change = new NullChange();
        }
        return new RefactoringStatus();
    }

    @Override
    public Change createChange(IProgressMonitor monitor)
            throws CoreException, OperationCanceledException {
        // Relies on checkFinalConditions having run first; before that this returns null.
        return change;
    }

    /**
     * A CodeEditor that is not dirty returns null here, as does a file with no open editor, so its
     * file is edited through a file buffer instead.
     */
    private IDocument getDocument(IFile file) {
        Optional<ITextEditor> editor = CodeService.getService()
                .getCodeEditor(file.getLocation().toFile());
        if (editor.isPresent()) {
            CodeEditor codeEditor = (CodeEditor) editor.get();
            if (codeEditor.isDirty()) {
                return codeEditor.getOpenedDocument();
            }
        }
        return null;
    }

}
