/*
 * Immutable description of one coloured span on a line: the line number, start and end offsets, a
 * foreground colour id and a class name, all fixed by the constructor.
 */
package com.privavik.eclipse.code.core.engine.model;

public class LineToken extends IApiBase.Top {
	private final int lineNumber;
	private final int startOffset;
	private final int endOffset;
	private final int fgColorId;
	private final String className;

	public LineToken(int lineNumber, int startOffset, int endOffset, int fgColorId, String className) {
		this.lineNumber = lineNumber;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.fgColorId = fgColorId;
		this.className = className;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		return endOffset;
	}

	public int getFgColorId() {
		return fgColorId;
	}

	public String getClassName() {
		return className;
	}

	@Override
	public String toString() {
		// The class name is left out, so two tokens differing only there print the same text, for
		// example "[lineNumber=3, start=0, end=5, fgColorId=2]".
		return new StringBuilder().append("[lineNumber=").append(lineNumber).append(", ").append("start=")
				.append(startOffset).append(", ").append("end=").append(endOffset).append(", ").append("fgColorId=")
				.append(fgColorId).append("]").toString();
	}

}
