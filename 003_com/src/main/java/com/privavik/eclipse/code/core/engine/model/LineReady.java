package com.privavik.eclipse.code.core.engine.model;

/**
 * One run of a mirrored terminal screen line: the text that starts at column range[0] of the row
 * and ends at column range[1], drawn in the palette colors fg and bg (an index outside 0..255
 * stands for the terminal's default color).
 */
public class LineReady {

	private int row;
	private int[] range;
	private String text;
	private int fg;
	private int bg;
	private boolean underlined;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int[] getRange() {
		return range;
	}

	public void setRange(int[] range) {
		this.range = range;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getFg() {
		return fg;
	}

	public void setFg(int fg) {
		this.fg = fg;
	}

	public int getBg() {
		return bg;
	}

	public void setBg(int bg) {
		this.bg = bg;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	public void setUnderlined(boolean underlined) {
		this.underlined = underlined;
	}
}
