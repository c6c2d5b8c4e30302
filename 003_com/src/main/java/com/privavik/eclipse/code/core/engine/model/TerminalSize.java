package com.privavik.eclipse.code.core.engine.model;

/**
 * The size of an engine terminal in rows and columns, with the first buffer line it shows (ydisp).
 */
public class TerminalSize {

	private int id;
	private int rows;
	private int cols;
	private int ydisp;

	public TerminalSize(int id, int rows, int cols, int ydisp) {
		this.id = id;
		this.rows = rows;
		this.cols = cols;
		this.ydisp = ydisp;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}
}
