package com.privavik.eclipse.code.core.engine.model;

/**
 * A position in a document: column first, then line.
 */
public class LineColumnPosition {

	private int column;
	private int line;

	public int getColumn() {
		return column;
	}

	public int getLine() {
		return line;
	}

	public LineColumnPosition(int column, int line) {
		this.column = column;
		this.line = line;
	}
}
