package com.privavik.eclipse.lsp4j;

/**
 * The text around a position in a document, carried beside an LSP request so that the position
 * can be found again after the document has changed: the document length (also counted with
 * single-char line ends), the offset, and up to 16 characters before and after it.
 */
public class PositionContext {
	private int length;
	private int unixLength;
	private int offset;
	private String before;
	private String after;

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getUnixLength() {
		return unixLength;
	}

	public void setUnixLength(int unixLength) {
		this.unixLength = unixLength;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public String getBefore() {
		return before;
	}

	public void setBefore(String before) {
		this.before = before;
	}

	public String getAfter() {
		return after;
	}

	public void setAfter(String after) {
		this.after = after;
	}
}
