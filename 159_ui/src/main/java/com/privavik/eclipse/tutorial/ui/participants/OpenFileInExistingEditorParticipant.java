/*
 * Places the cursor in an editor that is already open for the step's file, and never opens one. It
 * checks whether the current step's stored content changes this file. If so, it waits for the
 * editor's document to change and computes the offset in a delayed UI job; otherwise it sets the
 * cursor at once. A state entry keyed by the file path and holding its modification stamp is
 * shared with OpenFileInNewEditorParticipant, which removes it and so cancels a pending delayed
 * placement here.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;
import com.privavik.eclipse.tutorial.core.model.TutorialStep;
import com.privavik.eclipse.tutorial.core.storage.IContentProvider;
import com.privavik.eclipse.tutorial.core.storage.ITutorialContentVisitor;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Entry condition that will position the cursor in an existing editor. If the
 * current step has changes to data associated to this editor, this
 * participant will delay placing the cursor until the data is updated by the
 * editor's plugin. This way the cursor location may be calculated based on the
 * editor's content.
 * 
 * 
 */
public class OpenFileInExistingEditorParticipant extends
    AbstractOpenFileEditorParticipant {

    // ====================================================================================================
    // Declared constants
    // ====================================================================================================

    static final String KEY_EXISTINGFILEOPEN = "existingfileopen:";

    // ====================================================================================================
    // Constructors
    // ====================================================================================================

    public OpenFileInExistingEditorParticipant() {
        super(5);
    }

    // ====================================================================================================
    // Protected methods
    // ====================================================================================================

    protected void runCommand(String data) {
        // The hint is stripped only to find the file; the full data is kept for the offset
        // calculation.
        String path = removeLineMeta(data);
        IFile workspaceFile = (IFile) getTutorial().getResourceFor(path);
        if (!workspaceFile.exists()) {
            return;
        }

        // get the changes of the current step (if any)
        // and determine whether the setting the cursor in this editor
        // should be delayed until the content is updated. This will
        // allow for better positioning, based on the current contents.
        final boolean[] async = new boolean[1];
        // The current step is the one after the last completed step, never below 1, so 0 or -1
        // completed steps both give step 1.
        TutorialStep currentStep = getTutorial().getStep(
            Math.max(1, getTutorial().getLastCompletedStep() + 1)
        );
        if (currentStep != null) {
            getTutorial().getStorage()
                .visit(
                    currentStep.getId(), new ITutorialContentVisitor() {

                        @Override
                        public void visit(Path path,
                                          IContentProvider contentProvider) {
                            IFile nextFile = (IFile) getTutorial().getResourceFor(
                                path.toPortableString()
                            );
                            // Only entries that resolve to this same file set the flag, through a
                            // one-element array the anonymous visitor can write to; if several
                            // match, the last one visited decides.
                            if (nextFile != null && nextFile.equals(workspaceFile)) {
                                async[0] = contentProvider.hasChangesTo(
                                    workspaceFile, true
                                );
                            }
                        }

                    }
                );
        }

        // The key is the prefix plus the path without its hint, the same key
        // OpenFileInNewEditorParticipant builds.
        String key = new StringBuilder().append(KEY_EXISTINGFILEOPEN)
            .append(path)
            .toString();
        // Stored before either branch, so the delayed listener and OpenFileInNewEditorParticipant
        // can find it; the latter compares this stamp with the file's current one.
        getState().put(
            key,
            Long.valueOf(workspaceFile.getModificationStamp()));
        if (async[0]) {
            setCursorAsync(
                data, workspaceFile, key);
        } else {
            setCursorSync(
                data, workspaceFile);
        }
    }

    /**
     * Blocks until it has run on the UI thread; a file that is not open is left alone, and a
     * negative offset leaves the selection unchanged.
     */
    protected void setCursorSync(String data, IFile workspaceFile) {
        Display.getDefault()
            .syncExec(
                () -> {
                    try {
                        ITextEditor editor = getExistingEditor(workspaceFile);
                        if (editor == null) {
                            // file not open, do nothing
                            return;
                        }
                        IDocument document = editor.getDocumentProvider()
                            .getDocument(editor.getEditorInput());
                        int offset = calculateOffset(data, editor, document);
                        if (offset >= 0) {
                            editor.selectAndReveal(offset, 0);
                        }
                    } catch (Exception e) {
                        TutorialCore.log(
                            "Step file cannot be open.",
                            e);
                    }
                });
    }

    /**
     * Also uses syncExec; only the cursor placement is deferred, by adding a one-shot listener to
     * the editor's document.
     */
    protected void setCursorAsync(String data, IFile workspaceFile, String key) {
        Display.getDefault()
            .syncExec(
                () -> {
                    try {
                        ITextEditor editor = getExistingEditor(workspaceFile);
                        if (editor == null) {
                            // file not open, do nothing
                            return;
                        }
                        IDocument document = editor.getDocumentProvider()
                            .getDocument(editor.getEditorInput());

                        IDocumentListener documentListener = new IDocumentListener() {

                            public void documentAboutToBeChanged(
                                                                 DocumentEvent event) {
                            }

                            public void documentChanged(DocumentEvent event) {
                                IDocument document = event.getDocument();
                                // Removed on the first change so that later edits do not move the
                                // cursor again.
                                document.removeDocumentListener(this);

                                // Removing the key both claims it and checks it: if
                                // OpenFileInNewEditorParticipant or another run has already
                                // removed it, the placement is dropped.
                                if (getState().remove(key) == null) {
                                    // the setCursor was executed outside
                                    // of the intended scope,
                                    // cancel
                                    return;
                                }
                                // The offset is computed 500 ms after the first change; a failure
                                // reschedules the same job once after 1500 ms and then stops,
                                // still returning OK.
                                UIJob jobUI = new UIJob("Calculate Offset") {

                                    boolean rescheduleOnce = true;

                                    public IStatus runInUIThread(
                                                                 IProgressMonitor monitor) {
                                        try {
                                            IDocument document = editor.getDocumentProvider()
                                                .getDocument(editor.getEditorInput());
                                            int offset = calculateOffset(data, editor, document);
                                            if (offset >= 0) {
                                                editor.selectAndReveal(offset, 0);
                                            }
                                        } catch (Exception e) {
                                            // try again one more time in case
                                            // the
                                            // plugin is working in a slow job
                                            if (rescheduleOnce) {
                                                schedule(1500);
                                                rescheduleOnce = false;
                                            }
                                        }
                                        return Status.OK_STATUS;
                                    }

                                };
                                // System jobs are not shown in the progress views.
                                jobUI.setSystem(true);
                                jobUI.schedule(500);
                            }

                        };
                        // The cursor is not placed until this document changes at least once.
                        document.addDocumentListener(documentListener);
                    } catch (Exception e) {
                        TutorialCore.log(
                            "Step file cannot be open.",
                            e);
                    }
                });
    }
}
