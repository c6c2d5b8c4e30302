package com.privavik.eclipse.modeling.undo;

import org.eclipse.ui.part.MultiPageEditorPart;

/**
 * A multi-page editor whose pages share one undo history (see UnifiedUndoManager): the pages take
 * the manager from the editor when they are made.
 */
public abstract class UnifiedUndoMultiPageEditor extends MultiPageEditorPart {

    private final UnifiedUndoManager unifiedUndoManager = new UnifiedUndoManager();

    public UnifiedUndoManager getUnifiedUndoManager() {
        return unifiedUndoManager;
    }
}
