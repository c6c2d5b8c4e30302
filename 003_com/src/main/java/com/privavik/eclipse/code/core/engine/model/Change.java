package com.privavik.eclipse.code.core.engine.model;

/**
 * One text change sent by the engine: the range it replaces and the new text.
 */
public class Change {

	private Range position;
	private String text;
	public Change(Range position, String text) {
		this.position = position;
		this.text = text;
	}

	public Range getPosition() {
		return position;
	}

	public String getText() {
		return text;
	}
}
