package com.privavik.eclipse.code.core.engine.model;

/**
 * A position in a document as the engine counts it: one-based line and column.
 */
public class DocumentPosition {

	private int line;

	private int column;

	public void setLine(int line) {
		this.line = line;
	}

	public void setColumn(int column) {
		this.column = column;
	}
}
