/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.Task): an undoable piece of work on a document. */
package com.jhlabs.app;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class Task extends AbstractUndoableEdit {
	public abstract void doTask() throws Exception;
}
