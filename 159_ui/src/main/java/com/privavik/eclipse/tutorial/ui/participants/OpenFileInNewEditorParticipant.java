/*
 * Opens the step's file in an editor on the active page and places the cursor from the hint after
 * the path. When an editor for the file is already open, it first checks the modification stamp
 * stored by OpenFileInExistingEditorParticipant. A changed stamp means it does nothing; otherwise
 * it removes the entry and proceeds.
 */
package com.privavik.eclipse.tutorial.ui.participants;

import com.privavik.eclipse.tutorial.core.TutorialCore;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Enter condition that opens the indicated file in a new editor and places the
 * cursor at a location given after the file path, as in the following two
 * examples:
 * 
 * <pre>
 *     index.html##margin-block-end
 *  Or index.html#10
 * </pre>
 * 
 * The first places the cursor at the start of the line containing the text
 * margin-block-end ('+' stands for a space). The second at the first
 * non-blank character of line 10.
 * 
 * 
 */
public class OpenFileInNewEditorParticipant extends
    AbstractOpenFileEditorParticipant {

    // ====================================================================================================
    // Constructors
    // ====================================================================================================

    public OpenFileInNewEditorParticipant() {
        super(155);
    }

    // ====================================================================================================
    // Protected methods
    // ====================================================================================================

    protected void runCommand(String data) {
        String path = removeLineMeta(data);
        IFile workspaceFile = (IFile) getTutorial().getResourceFor(path);
        if (!workspaceFile.exists()) {
            return;
        }

        Display.getDefault()
            .syncExec(() -> {
                try {
                    // getExistingEditor also activates the editor that is already open.
                    if (getExistingEditor(workspaceFile) != null) {
                        String key = OpenFileInExistingEditorParticipant.KEY_EXISTINGFILEOPEN
                            + path;
                        Long previousTimestamp = (Long) getState().get(key);
                        long currentTimestamp = workspaceFile.getModificationStamp();
                        // If the file changed after the stamp was recorded, the open editor is
                        // left as it is and no cursor is set; with no recorded stamp the file is
                        // opened as usual.
                        if (previousTimestamp != null
                            && previousTimestamp
                                .longValue() != currentTimestamp) {
                            return;
                        }
                        getState().remove(key);
                    }

                    IWorkbenchPage page = getActiveWorkbenchPage();

                    // Opens the file in its default editor or brings up the one already open;
                    // getEditor unwraps multi-page editors, and a non-text editor gets no cursor.
                    IEditorPart openEditor = IDE.openEditor(
                        page, workspaceFile);
                    ITextEditor editor = getEditor(openEditor);
                    if (editor != null) {
                        IDocument document = editor.getDocumentProvider()
                            .getDocument(editor.getEditorInput());
                        // The offset is computed in a later UI event, after the open call and this
                        // syncExec block have returned; a hint outside the document is ignored.
                        Display.getDefault()
                            .asyncExec(() -> {
                                try {
                                    int offset = calculateOffset(data, editor, document);
                                    if (offset >= 0) {
                                        editor.selectAndReveal(offset, 0);
                                    }
                                } catch (BadLocationException e) {
                                    // ignore
                                }
                            });
                    }
                } catch (Exception e) {
                    TutorialCore.log(
                        "Step file cannot be open.",
                        e);
                }
            });
    }
}
