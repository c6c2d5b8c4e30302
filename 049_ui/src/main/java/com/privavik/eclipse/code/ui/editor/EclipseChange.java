package com.privavik.eclipse.code.ui.editor;

/**
 * A text change in document terms: replace length characters at offset with text.
 */
public class EclipseChange {
	private final int offset;
	private final int length;
	private final String text;

	public EclipseChange(int offset, int length, String text) {
		this.offset = offset;
		this.length = length;
		this.text = text;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	public String getText() {
		return text;
	}
}
