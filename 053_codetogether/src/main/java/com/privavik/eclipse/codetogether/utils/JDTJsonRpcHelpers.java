package com.privavik.eclipse.codetogether.utils;

import org.eclipse.jdt.core.IBuffer;

/**
 * JsonRpcHelpers plus offset-to-line conversion on JDT buffers.
 */
public class JDTJsonRpcHelpers extends JsonRpcHelpers {

	/**
	 * Returns {line, column} (both from 0) of offset in buffer, or null when the offset is outside
	 * the buffer. "\r\n", "\r" and "\n" each end a line.
	 */
	public static int[] toLine(IBuffer buffer, int offset) {
		if (buffer == null || offset < 0 || offset > buffer.getLength())
			return null;
		int line = 0, lineStart = 0;
		for (int i = 0; i < offset; i++) {
			char c = buffer.getChar(i);
			if (c == '\r' && i + 1 < buffer.getLength() && buffer.getChar(i + 1) == '\n') {
				if (i + 1 == offset)
					break;
				i++;
			}
			if (c == '\r' || c == '\n') {
				line++;
				lineStart = i + 1;
			}
		}
		return new int[] { line, offset - lineStart };
	}
}
