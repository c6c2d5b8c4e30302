package com.privavik.eclipse.modeling.action;

import com.privavik.eclipse.modeling.undo.UnifiedUndoManager;

import java.util.ResourceBundle;

import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.RevertToSavedAction;

/**
 * Revert to saved on the source page of a modeling editor: the text goes back to the file, and
 * the editor's unified undo history (which the reverted changes are no longer in) is emptied.
 */
public class ModelerRevertToSavedAction extends RevertToSavedAction {

    public ModelerRevertToSavedAction(ResourceBundle bundle, String prefix, ITextEditor editor) {
        super(bundle, prefix, editor);
    }

    public void run() {
        super.run();
        ITextEditor editor = getTextEditor();
        UnifiedUndoManager undoManager = editor == null ? null
                : editor.getAdapter(UnifiedUndoManager.class);
        if (undoManager != null) {
            undoManager.flush();
        }
    }
}
