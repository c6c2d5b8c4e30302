/*
 * Immutable outcome of an edit: the new cursor line and position, an optional selection range and
 * the list of changes.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class EditingResult extends IApiBase.Top {
	private int cursorLine;

	private int cursorPosition;

	private Range selection;

	private List<Change> changes;

	/**
	 * All four values are stored as given without checks; the changes list is kept by reference,
	 * not copied.
	 */
	public EditingResult(int cursorLine, int cursorPosition, Range selection, List<Change> changes) {
		super();
		this.cursorLine = cursorLine;
		this.cursorPosition = cursorPosition;
		this.selection = selection;
		this.changes = changes;
	}

	public int getCursorLine() {
		return cursorLine;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

	public Range getSelection() {
		return selection;
	}

	public List<Change> getChanges() {
		return changes;
	}


	
}
