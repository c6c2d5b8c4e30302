package com.privavik.eclipse.code.ui.terminal.plus.control;

/**
 * A selection of terminal cells from (startLine, startColumn) to (endLine, endColumn), in buffer
 * lines and columns. Lines and columns that are all -1 stand for no selection.
 */
public class TerminalSelection {

	private final int startLine;
	private final int endLine;
	private final int startColumn;
	private final int endColumn;

	public TerminalSelection(int startLine, int endLine, int startColumn, int endColumn) {
		this.startLine = startLine;
		this.endLine = endLine;
		this.startColumn = startColumn;
		this.endColumn = endColumn;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public int getEndColumn() {
		return endColumn;
	}

	/**
	 * Empty when no line is set, or when start and end are the same cell.
	 */
	public boolean isEmpty() {
		return startLine < 0 || endLine < 0 || (startLine == endLine && startColumn == endColumn);
	}

	/**
	 * The selection as the engine reads it: start line, start column, end line, end column.
	 */
	public int[] getLineColSelection() {
		return new int[] { startLine, startColumn, endLine, endColumn };
	}
}
