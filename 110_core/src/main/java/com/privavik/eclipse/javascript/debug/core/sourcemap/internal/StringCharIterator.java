package com.privavik.eclipse.javascript.debug.core.sourcemap.internal;

/**
 * Reads the characters of a string from a start index; current is the index of the next character.
 */
class StringCharIterator {
	private final String content;
	int current;

	StringCharIterator(String content, int start) {
		this.content = content;
		this.current = start;
	}

	boolean hasNext() {
		return current < content.length();
	}

	char next() {
		return content.charAt(current++);
	}
}
