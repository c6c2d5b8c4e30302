package com.privavik.eclipse.modeling.command;

/**
 * A command of a modeler page whose change is made to the source document (recorded between the
 * editor's begin/endRecordingModelChange), so that the source page's undo history takes it back.
 * undoOld is the command's own reversal of that change, for where the source history does not hold
 * it.
 */
public interface IGEFSourceUndoCommand {

	void undoOld();
}
