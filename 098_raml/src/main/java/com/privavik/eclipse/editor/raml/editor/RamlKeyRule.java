package com.privavik.eclipse.editor.raml.editor;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Evaluates mapping keys, for example 'baseUri:': a word of letters, digits, '-' and '_' followed
 * by ':'.
 */
public class RamlKeyRule implements IRule {

	private IToken token;

	public RamlKeyRule(IToken token) {
		this.token = token;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		int read = 0;
		int c = scanner.read();
		read++;
		while (c != ICharacterScanner.EOF && (Character.isLetterOrDigit(c) || c == '-' || c == '_')) {
			c = scanner.read();
			read++;
		}
		// At least one key character, then the ':' that ends the key.
		if (c == ':' && read > 1) {
			return token;
		}
		for (int i = 0; i < read; i++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}
}
