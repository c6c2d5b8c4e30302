/*
 * Classifies whitespace for JFace rule scanners with Character.isWhitespace, so tabs and line
 * breaks count as well as spaces.
 */
package com.privavik.eclipse.sqlexplorer.editors;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class SQLWhitespaceDetector implements IWhitespaceDetector {

	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.IWhitespaceDetector#isWhitespace(char)
	 */
	public boolean isWhitespace(char c) {
		return Character.isWhitespace(c);
	}
}
