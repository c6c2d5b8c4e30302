package com.privavik.eclipse.struts.editor.xml;

import com.privavik.eclipse.modeling.undo.IUnifiedCommandStack;
import com.privavik.eclipse.struts.editor.multipage.StrutsConfigEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.emf.common.CommonPlugin;
import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.util.WrappedException;

/**
 * The UnifiedCommandStack is similar to the BasicCommandStack but keeps track
 * of the order in which commands are put on the stack
 */
public class UnifiedCommandStack extends BasicCommandStack implements
        IUnifiedCommandStack {
    /**
     * Runs parallel to commandList: entry i holds the stamp and activity-properties flag of the
     * command at index i, so every add or remove on one list must be mirrored on the other.
     */
    protected List commandDataList = new ArrayList();

    private StrutsConfigEditor editor;

    /**
     * Record kept per command: the editor counter value at execution time, plus whether its last
     * undo was marked as an activity-properties undo.
     */
    private class CommandData {
        long stamp;
        boolean activityPropertyCommand;
        public CommandData(long stamp, boolean apCommand) {
            this.stamp = stamp;
            this.activityPropertyCommand = apCommand;
        }
        
        public long getStamp() {
            return stamp;
        }
        
        public void setAPCommand(boolean apCommand){
        	this.activityPropertyCommand = apCommand;
        }
        
        public boolean getAPCommand(){
        	return activityPropertyCommand;
        }
    }
    /**
     * The editor supplies the shared counter that stamps each executed command, so stamps can be
     * compared across stacks.
     */
    public UnifiedCommandStack(StrutsConfigEditor editor) {
        this.editor = editor;
    }

    public void execute(Command command) {
        if (command == null || !command.canExecute()) {
            // =============================================================================
            // Clear the Command's dependencies.
            // =============================================================================
            //
            if (command != null) {
                command.dispose();
            }
            return;
        }
        // For all Commands above the top of the stack (the redoable ones),
        // dispose them and remove them from the command list and the command
        // data list.
        ListIterator commands = commandList.listIterator(top + 1);
        // Starts at the same index as the command iterator, so both lists stay aligned while the
        // redoable tail is removed.
        ListIterator commandStamps = commandDataList.listIterator(top + 1);
        while (commands.hasNext()) {
            Command otherCommand = (Command) commands.next();
            otherCommand.dispose();
            // Throw away the corresponding command data too.
            //
            commandStamps.next();
            commands.remove();
            commandStamps.remove();
        }

        try {
            // ===========================================================
            // Perform the Command and add it to the command list.
            // ===========================================================
            //
            command.execute();
            mostRecentCommand = command;
            // Neither list grows until execute() has returned. A throwing command is therefore
            // never recorded, and top does not advance.
            commandList.add(command);

            // ===========================================================
            // Get an updated command stamp, and add to the command undo data
            // list.
            // ===========================================================
            //
            commandDataList
                    .add(new CommandData(editor.getCommandCounter(), false));

            top++;
        } catch (RuntimeException exception) {
            CommonPlugin.INSTANCE.log(new WrappedException(CommonPlugin.INSTANCE
                    .getString("_UI_IgnoreException_exception"), //$NON-NLS-1$
                    exception).fillInStackTrace());
            mostRecentCommand = null;
            command.dispose();
        }

        // If the bottom of the undo stack has been chopped off, then the data
        // that
        // keeps track of the save positions is obsolete. Throw it away.
        //
        if (saveIndex >= top) {
            saveIndex = -2;
        }

        notifyListeners();

    }

    /**
     * Redoes the command just above top and returns the activity-properties flag that undo stored
     * on it. Returns false if nothing can be redone or the redo throws.
     */
    public boolean newRedo() {
    	boolean apCommand = false;
        if (canRedo()) {
            // =====================================
            // Get the Command to be redone. Update top.
            // =====================================
            //
            Command command = commandList.get(++top);
            // ===========================================================
            // Get the corresponding command data.
            // ===========================================================
            //
            CommandData commandData = (CommandData) commandDataList.get(top);
            try {
                // ==========================================================
                // Execute the command redo operation.
                // =============================================================
                //
                command.redo();
                mostRecentCommand = command;
                //get if it had been activity properties command
                apCommand = commandData.getAPCommand();
            } catch (RuntimeException exception) {
                // ====================================================
                // If a runtime exception has been thrown. Log it, and discard
                // the failed command and all commands above it.
                // ====================================================
                //
                CommonPlugin.INSTANCE
                        .log(new WrappedException(CommonPlugin.INSTANCE
                                .getString("_UI_IgnoreException_exception"), //$NON-NLS-1$
                                exception).fillInStackTrace());
                mostRecentCommand = null;

                ListIterator commands = commandList.listIterator(top);
                // top was already advanced to the failed command. top-- hands that same index to
                // the data iterator before stepping back. Example: top 2 becomes 3 for the redo,
                // both iterators start at 3, and top returns to 2, so the failed command and
                // everything above it are dropped.
                ListIterator commandStamps = commandDataList.listIterator(top--);
                while (commands.hasNext()) {
                    Command otherCommand = (Command) commands.next();
                    otherCommand.dispose();
                    // Throw away the corresponding command data too.
                    //
                    commandStamps.next();
                    commands.remove();
                    commandStamps.remove();
                }

            }
            // Notify listeners about the new stack state.
            //
            notifyListeners();
        } // end if canRedo()
        return apCommand;
    }

    /**
     * Undoes the command at top and stores activityPropertyCommand on its data, so a later newRedo
     * of the same command reports it.
     */
    public void undo(boolean activityPropertyCommand) {
        if (canUndo()) {
            // =========================================
            // Get the Command to be undone. Update top.
            // =========================================
            //
            Command command = commandList.get(top);
            // ===========================================================
            // Get the corresponding command data.
            // ===========================================================
            //
            CommandData commandData = (CommandData) commandDataList.get(top--);
            // top is lowered before undo() runs, so a throwing undo still leaves top lowered until
            // flush() resets it.
            try {
                // =============================================================
                // Execute the command undo operation.
                // =============================================================
                //
                command.undo();
                mostRecentCommand = command;
                //set to see if the undo is for an activityProperties command
                commandData.setAPCommand(activityPropertyCommand);
                
            } catch (RuntimeException exception) {
                // ====================================================
                // If a runtime exception has been thrown. Log it, and flush the
                // command stack.
                // ====================================================
                //
                CommonPlugin.INSTANCE
                        .log(new WrappedException(CommonPlugin.INSTANCE
                                .getString("_UI_IgnoreException_exception"), //$NON-NLS-1$
                                exception).fillInStackTrace());
                mostRecentCommand = null;

                flush();
            }

            // Notify listeners about the new stack state.
            //
            notifyListeners();
        }
    }

    /**
     * Disposes every command and empties both lists. A top of -1 means there is nothing to undo.
     */
    public void flush() {
        // For all commands in the command list
        // dispose and remove them.
        ListIterator commands = commandList.listIterator();
        ListIterator commandStamps = commandDataList.listIterator();
        while (commands.hasNext()) {
            Command command = (Command) commands.next();
            command.dispose();

            // Throw away the corresponding cmdData too.
            commandStamps.next();
            commands.remove();
            commandStamps.remove();
        }
        commandList.clear();
        commandDataList.clear();
        top = -1;
        saveIndex = -1;
        notifyListeners();
        mostRecentCommand = null;

    }
    
    /**
     * Same tail removal as in execute(), but listeners are not notified.
     */
    public void flushRedo() {
        // For all commands above the top of the stack
        // dispose and remove them.
        ListIterator commands = commandList.listIterator(top + 1);
        ListIterator commandStamps = commandDataList.listIterator(top + 1);
        while (commands.hasNext()) {
            Command otherCommand = (Command) commands.next();
            otherCommand.dispose();
            // Throw away the corresponding command data too.
            //
            commandStamps.next();
            commands.remove();
            commandStamps.remove();
        }

    }

    /**
     * Only valid while something can be undone. With top at -1, get(-1) throws.
     */
    public long getUndoStamp() {
        return ((CommandData)commandDataList.get(top)).getStamp();
    }
    
    /**
     * Only valid while something can be redone, that is, while an entry exists at top + 1.
     */
    public long getRedoStamp() {
        return ((CommandData)commandDataList.get(top + 1)).getStamp();
    }
    
}
