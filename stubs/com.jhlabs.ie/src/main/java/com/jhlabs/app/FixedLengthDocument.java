/* Stand-in for the JH Labs image editor engine (com.jhlabs.app.FixedLengthDocument): a text field document that takes
 * no more than a number of characters. */
package com.jhlabs.app;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FixedLengthDocument extends PlainDocument {
	private final int maxLength;

	public FixedLengthDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
		if (string != null && getLength() + string.length() > maxLength)
			throw new BadLocationException(string, offset);
		super.insertString(offset, string, attributes);
	}
}
