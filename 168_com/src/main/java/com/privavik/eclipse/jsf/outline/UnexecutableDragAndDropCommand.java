package com.privavik.eclipse.jsf.outline;

import org.eclipse.wst.common.ui.internal.dnd.DragAndDropCommand;

/**
 * The refused drop: it cannot execute and does nothing.
 */
public final class UnexecutableDragAndDropCommand implements DragAndDropCommand {

	public static final UnexecutableDragAndDropCommand INSTANCE = new UnexecutableDragAndDropCommand();

	private UnexecutableDragAndDropCommand() {
	}

	public boolean canExecute() {
		return false;
	}

	public void execute() {
	}
}
