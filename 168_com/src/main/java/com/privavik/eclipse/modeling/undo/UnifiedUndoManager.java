package com.privavik.eclipse.modeling.undo;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.actions.ActionFactory;

/**
 * One undo history for the pages of a modeling editor: the source page's command stack (the
 * structured document's) and the modeler page's (GEF's). Undo takes back the last change made on
 * either page, redo brings back the last change undone, in the order they were made.
 */
public class UnifiedUndoManager {

    private static final Object SOURCE = "source"; //$NON-NLS-1$

    private static final Object MODELER = "modeler"; //$NON-NLS-1$

    private org.eclipse.emf.common.command.CommandStack sourceStack;

    private org.eclipse.gef.commands.CommandStack modelerStack;

    /** The page of each change that undo can take back, the last one last. */
    private final List undoSides = new ArrayList();

    /** The page of each change that redo can bring back, the next one last. */
    private final List redoSides = new ArrayList();

    /** True while this manager undoes or redoes, so the stacks' notices are not taken for new changes. */
    private boolean busy;

    private final Action undoAction = new Action("&Undo") { //$NON-NLS-1$
        public void run() {
            undo();
        }
    };

    private final Action redoAction = new Action("&Redo") { //$NON-NLS-1$
        public void run() {
            redo();
        }
    };

    public UnifiedUndoManager() {
        undoAction.setId(ActionFactory.UNDO.getId());
        undoAction.setActionDefinitionId("org.eclipse.ui.edit.undo"); //$NON-NLS-1$
        redoAction.setId(ActionFactory.REDO.getId());
        redoAction.setActionDefinitionId("org.eclipse.ui.edit.redo"); //$NON-NLS-1$
        updateActions();
    }

    /**
     * The source page's command stack: each command it executes from now on is a change of the
     * source page.
     */
    public void setSourceUndoManager(org.eclipse.emf.common.command.CommandStack theStack) {
        sourceStack = theStack;
        sourceStack.addCommandStackListener(new org.eclipse.emf.common.command.CommandStackListener() {
            public void commandStackChanged(EventObject event) {
                stackChanged(SOURCE, sourceStack.getUndoCommand(), sourceStack.canRedo());
            }
        });
        updateActions();
    }

    /**
     * The modeler page's command stack: each command it executes from now on is a change of the
     * modeler page.
     */
    public void setModelerCommandStack(org.eclipse.gef.commands.CommandStack theStack) {
        modelerStack = theStack;
        modelerStack.addCommandStackListener(new org.eclipse.gef.commands.CommandStackListener() {
            public void commandStackChanged(EventObject event) {
                stackChanged(MODELER, modelerStack.getUndoCommand(), modelerStack.canRedo());
            }
        });
        updateActions();
    }

    /** The command each stack had on top when it last changed. */
    private final java.util.Map lastUndoCommands = new java.util.HashMap();

    /**
     * A stack changed without this manager. A new command on top with nothing left to redo was
     * executed there: it is the last change. Other notices (a save, a flush) add none.
     */
    private void stackChanged(Object theSide, Object theUndoCommand, boolean theCanRedo) {
        Object last = lastUndoCommands.put(theSide, theUndoCommand);
        if (busy) {
            return;
        }
        // A modeler command that made its change in the source document is already on the
        // source's history: undo takes it back there.
        if (theSide == MODELER && theUndoCommand instanceof com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand) {
            updateActions();
            return;
        }
        if (theUndoCommand != null && theUndoCommand != last && !theCanRedo) {
            undoSides.add(theSide);
            redoSides.clear();
        }
        updateActions();
    }

    private boolean canUndo(Object theSide) {
        return theSide == SOURCE ? sourceStack != null && sourceStack.canUndo()
                : modelerStack != null && modelerStack.canUndo();
    }

    private boolean canRedo(Object theSide) {
        return theSide == SOURCE ? sourceStack != null && sourceStack.canRedo()
                : modelerStack != null && modelerStack.canRedo();
    }

    public boolean canUndo() {
        return lastSide(undoSides, true) != null;
    }

    public boolean canRedo() {
        return lastSide(redoSides, false) != null;
    }

    /** The page of the last change that its stack can still undo (or redo), dropping stale entries. */
    private Object lastSide(List theSides, boolean theUndo) {
        while (!theSides.isEmpty()) {
            Object side = theSides.get(theSides.size() - 1);
            if (theUndo ? canUndo(side) : canRedo(side)) {
                return side;
            }
            theSides.remove(theSides.size() - 1);
        }
        return null;
    }

    /** Takes back the last change made on either page. */
    public void undo() {
        Object side = lastSide(undoSides, true);
        if (side == null) {
            return;
        }
        busy = true;
        try {
            if (side == SOURCE) {
                sourceStack.undo();
            } else {
                modelerStack.undo();
            }
        } finally {
            busy = false;
        }
        undoSides.remove(undoSides.size() - 1);
        redoSides.add(side);
        updateActions();
    }

    /** Brings back the last change undone. */
    public void redo() {
        Object side = lastSide(redoSides, false);
        if (side == null) {
            return;
        }
        busy = true;
        try {
            if (side == SOURCE) {
                sourceStack.redo();
            } else {
                modelerStack.redo();
            }
        } finally {
            busy = false;
        }
        redoSides.remove(redoSides.size() - 1);
        undoSides.add(side);
        updateActions();
    }

    /** Empties the history of both pages. */
    public void flush() {
        busy = true;
        try {
            if (sourceStack != null) {
                sourceStack.flush();
            }
            if (modelerStack != null) {
                modelerStack.flush();
            }
        } finally {
            busy = false;
        }
        undoSides.clear();
        redoSides.clear();
        updateActions();
    }

    public IAction getUndoAction() {
        return undoAction;
    }

    public IAction getRedoAction() {
        return redoAction;
    }

    private void updateActions() {
        undoAction.setEnabled(canUndo());
        redoAction.setEnabled(canRedo());
    }
}
