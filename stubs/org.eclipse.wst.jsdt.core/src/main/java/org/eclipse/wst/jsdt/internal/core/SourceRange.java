// Stand-in for the JavaScript development tools' element model (org.eclipse.wst.jsdt.core), which no registry serves: a range of a script's text.
package org.eclipse.wst.jsdt.internal.core;

import org.eclipse.wst.jsdt.core.ISourceRange;

public class SourceRange implements ISourceRange {
	private final int offset;
	private final int length;

	public SourceRange(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

	@Override
	public String toString() {
		return "[offset=" + offset + ", length=" + length + "]";
	}
}
