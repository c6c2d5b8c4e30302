package com.privavik.eclipse.struts.editor.modeler.core;

import com.privavik.eclipse.modeling.command.IGEFSourceUndoCommand;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;

/**
 * The command stack of the Struts flow modeler page. Each command executed is stamped with the
 * editor's command counter, so the editor's unified undo manager can tell whether the last change
 * was made on this page or on the source page; undo and redo go through that manager, the
 * original* methods work on this stack alone.
 */
public class StrutsModelerCommandStack extends CommandStack {

    private final StrutsConfigEditor editor;

    /** The stamps of the undoable commands, the top last. */
    private final List undoStamps = new ArrayList();

    /** The stamps of the redoable commands, the next one last. */
    private final List redoStamps = new ArrayList();

    public StrutsModelerCommandStack(StrutsConfigEditor theEditor) {
        editor = theEditor;
    }

    public void execute(Command command) {
        super.execute(command);
        if (command != null && getUndoCommand() == command) {
            undoStamps.add(Long.valueOf(editor.getCommandCounter()));
            redoStamps.clear();
        }
    }

    public boolean canUndo() {
        return editor.getUnifiedUndoManager().canUndo();
    }

    public boolean canRedo() {
        return editor.getUnifiedUndoManager().canRedo();
    }

    public void undo() {
        editor.getUnifiedUndoManager().undo();
    }

    public void redo() {
        editor.getUnifiedUndoManager().redo();
    }

    public boolean originalCanUndo() {
        return super.canUndo();
    }

    public boolean originalCanRedo() {
        return super.canRedo() && !redoStamps.isEmpty();
    }

    /**
     * Undoes this page's last command; true when it made its change in the source document (an
     * activity-properties change), whose source history must be undone with it.
     */
    public boolean originalUndo() {
        Command command = getUndoCommand();
        super.undo();
        if (!undoStamps.isEmpty()) {
            redoStamps.add(undoStamps.remove(undoStamps.size() - 1));
        }
        return command instanceof IGEFSourceUndoCommand;
    }

    public void originalRedo() {
        if (!originalCanRedo()) {
            return;
        }
        super.redo();
        if (!redoStamps.isEmpty()) {
            undoStamps.add(redoStamps.remove(redoStamps.size() - 1));
        }
    }

    /**
     * Forgets the commands that could be redone: they are no longer offered (the stack drops them
     * at its next command).
     */
    public void originalFlushRedo() {
        redoStamps.clear();
    }

    public void flush() {
        super.flush();
        undoStamps.clear();
        redoStamps.clear();
    }

    public long getUndoStamp() {
        return ((Long) undoStamps.get(undoStamps.size() - 1)).longValue();
    }

    public long getRedoStamp() {
        return ((Long) redoStamps.get(redoStamps.size() - 1)).longValue();
    }
}
