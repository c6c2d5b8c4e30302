/*
 * Routes undo and redo to the connected viewer's CodeDocument, running each through the incoming
 * events queue so it runs in order with other queued work. No undo history is kept here: both
 * actions always report as available, and compound-change, reset and undo-level calls have no
 * effect.
 */
package com.privavik.eclipse.code.ui.editor;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.IUndoManager;

public class CodeSourceViewerUndoManager implements IUndoManager {

    private CodeSourceViewer viewer;
    private IncomingEventsQueue eventsQueue;
    
    public CodeSourceViewerUndoManager(IncomingEventsQueue eventsQueue) {
        this.eventsQueue = eventsQueue;
    }

    /**
     * Only a CodeSourceViewer is kept; any other viewer leaves the earlier reference as it was.
     */
    public void connect(ITextViewer textViewer) {
        if (textViewer instanceof CodeSourceViewer) {
            this.viewer = (CodeSourceViewer) textViewer;
        }
    }

    public void disconnect() {
        viewer = null;
    }

    @Override
    public void beginCompoundChange() {
    }

    @Override
    public void endCompoundChange() {
    }

    public void reset() {
        //nothing to do
    }

    public void setMaximalUndoLevel(int undoLevel) {
    }

    public boolean undoable() {
        return true;
    }

    public boolean redoable() {
        return true;
    }

    /**
     * The document is looked up when the queued task runs, not when undo is requested, so it acts
     * on whatever viewer is connected at that time.
     */
    public void undo() {
        eventsQueue.executeInOrder("com.privavik.eclipse.code.ui.editor.CodeSourceViewerUndoManager.undo", () -> { //$NON-NLS-1$
			CodeDocument doc = viewer.getDocument();
			doc.undo();
		});
    }

    public void redo() {
        eventsQueue.executeInOrder("com.privavik.eclipse.code.ui.editor.CodeSourceViewerUndoManager.redo", () -> { //$NON-NLS-1$
			CodeDocument doc = viewer.getDocument();
			doc.redo();
		});
    }
}
