package com.privavik.eclipse.code.core.engine.model;

/**
 * The word at a document position, with its line and start column.
 */
public class WordAtPosition {
	private String word;
	private int line;
	private int startColumn;

	public String getWord() {
		return word;
	}

	public int getLine() {
		return line;
	}

	public int getStartColumn() {
		return startColumn;
	}
}
