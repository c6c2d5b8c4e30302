package com.privavik.eclipse.code.core.engine.model;

/**
 * A code lens shown above a line.
 */
public class CodeLensEntry {

	private String label;

	public String getLabel() {
		return label;
	}
}
