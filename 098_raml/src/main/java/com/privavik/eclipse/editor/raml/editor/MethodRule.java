package com.privavik.eclipse.editor.raml.editor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.raml.model.ActionType;

public class MethodRule implements IRule {

	/**
	 * Both strings are wrapped in "[ ]" below to form character classes.
	 */
	private String firstCharRegex = "\\w + - / \\. \\ \\( \\) \\? \\@ \\$ < = > \\|";

	private String otherCharRegex = "\\[ \\] ' \\w \\s + - / \\. \\\\ \\( \\) \\? \\@ \\$ < = > \\| \\{ \\}";

	private IToken token;

	public MethodRule(IToken token) {
		this.token = token;
	}

	/**
	 * Evaluates methods, for example 'post:'
	 */
	@Override
	public IToken evaluate(ICharacterScanner scanner) {
		// First character
		int c = scanner.read();
		String firstChar = "" + ((char) c);
		if (!Pattern
				.matches(new StringBuilder("[").append(firstCharRegex)
						.append("]").toString(), firstChar)) {
			scanner.unread();
			return Token.UNDEFINED;
		}
		Pattern p = Pattern.compile(new StringBuilder("[").append(
				otherCharRegex).append("&&[^,]]").toString(), Pattern.COMMENTS);
		String totalString = "";
		while (c != ICharacterScanner.EOF) {
			String character = "" + ((char) c);
			// A ':' ends a method only when the text before it is an ActionType name in lower
			// case. For example, "post" followed by ':' gives the token for "post:".
			if (character.equals((":"))) {
				for (ActionType action : ActionType.values()) {
					if (action.name().toLowerCase().equals(totalString)) {
						totalString = totalString + character;
						return token;
					}
				}
			}
			Matcher m = p.matcher(character);
			if ('\n' == (char) c || '\r' == (char) c || !m.matches()) {
				break;
			}
			totalString = totalString + character;
			c = scanner.read();
		}
		// We just unread until the totalString length that was already read
		// just to make sure that we are setting it back to the last
		// character that did not match this rule.
		for (int i = 0; i <= totalString.length(); i++) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}
}
