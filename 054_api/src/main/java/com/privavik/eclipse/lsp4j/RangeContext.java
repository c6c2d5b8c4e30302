package com.privavik.eclipse.lsp4j;

/**
 * The context of a range's start, plus the range's length (also counted with single-char line
 * ends).
 */
public class RangeContext extends PositionContext {
	private int rangeLength;
	private int unixRangeLength;

	public int getRangeLength() {
		return rangeLength;
	}

	public void setRangeLength(int rangeLength) {
		this.rangeLength = rangeLength;
	}

	public int getUnixRangeLength() {
		return unixRangeLength;
	}

	public void setUnixRangeLength(int unixRangeLength) {
		this.unixRangeLength = unixRangeLength;
	}
}
