package com.privavik.eclipse.code.core.engine.model;

/**
 * A matched span of a quick-open label: start offset and exclusive end offset.
 */
public class Highlight {
	private final int start;
	private final int end;

	public Highlight(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}
}
