package com.privavik.eclipse.code.core.engine.model;

/**
 * A code lens shown above a line: its label, the range it belongs to, and the file it was
 * reported for.
 */
public class CodeLensEntry {

	private String label;

	private Range range;

	private String path;

	public String getLabel() {
		return label;
	}

	public Range getRange() {
		return range;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
