package com.privavik.eclipse.editor.raml.editor;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class MapRule implements IRule {

	private IToken token;

	public MapRule(IToken token) {
		this.token = token;
	}

	/**
	 * Evaluates a mapping introduced by '|', for example a linear mapping
	 * |{a:1,b:2,c:{d:5,e:6}}|
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int c = scanner.read();
		// The rule only applies at '|'; any other character is handed back to the scanner.
		if (c != '|') {
			scanner.unread();
			return Token.UNDEFINED;
		}
		int openingBrackets = 0;
		int readCount = 1;
		while (c != ICharacterScanner.EOF) {
			c = scanner.read();
			readCount++;
			String character = "" + ((char) c);
			// Whitespace is skipped both inside and outside the brackets.
			if (character.trim().isEmpty()) {
				continue;
			} else if (c == '}') {
				// The token is returned when the bracket that opened the mapping closes.
				openingBrackets--;
				// Case inline mapping
				if (openingBrackets == 0) {
					return token;
				}
			} else if (c == '{') {
				openingBrackets++;
			} else if (openingBrackets == 0) {
				// A non-empty character outside any brackets means this is not
				// a mapping, so we stop and let the next rule mark this
				// character.
				for (int i = 0; i < readCount; i++) {
					scanner.unread();
				}
				return Token.UNDEFINED;
			}
		}
		// If the input ends while brackets are still open, the token is returned, so an
		// unterminated mapping is coloured to the end.
		return token;
	}

}
