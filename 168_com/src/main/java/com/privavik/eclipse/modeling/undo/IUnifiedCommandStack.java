package com.privavik.eclipse.modeling.undo;

/**
 * A command stack of a unified undo history: undo records whether the undone command went with a
 * modeler command (an activity-properties change made on both pages), and redo answers it back.
 */
public interface IUnifiedCommandStack {

    /** Undoes the top command, marking whether it goes with a modeler command. */
    void undo(boolean activityPropertyCommand);

    /** Redoes the next command; true when it went with a modeler command (as its undo was marked). */
    boolean newRedo();
}
