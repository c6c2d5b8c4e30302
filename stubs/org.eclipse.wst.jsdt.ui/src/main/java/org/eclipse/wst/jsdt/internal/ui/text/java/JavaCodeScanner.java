// Stand-in for the JavaScript editor UI of the JavaScript development tools (org.eclipse.wst.jsdt.ui), which no registry serves:
// the script code scanner: words are keywords ("return" apart) or default text, each token styled from the preference store
// (the colour under its key, bold under key + "_bold").
package org.eclipse.wst.jsdt.internal.ui.text.java;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWhitespaceDetector;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.wst.jsdt.ui.text.IColorManager;

public class JavaCodeScanner extends BufferedRuleBasedScanner {

	private static final String[] KEYWORDS = { "break", "case", "catch", "class", "const", "continue", "debugger", "default",
			"delete", "do", "else", "export", "extends", "false", "finally", "for", "function", "if", "import", "in",
			"instanceof", "let", "new", "null", "super", "switch", "this", "throw", "true", "try", "typeof", "var", "void",
			"while", "with", "yield" };

	private static final String[] TOKEN_PROPERTIES = { "java_keyword", "java_keyword_return", "java_default" };

	private final IColorManager colorManager;

	private final IPreferenceStore store;

	private final Map<String, Token> tokens = new HashMap<String, Token>();

	public JavaCodeScanner(IColorManager manager, IPreferenceStore store) {
		this.colorManager = manager;
		this.store = store;
		for (String key : getTokenProperties()) {
			tokens.put(key, new Token(attribute(key)));
		}
		setRules((IRule[]) createRules().toArray(new IRule[0]));
	}

	private TextAttribute attribute(String key) {
		Color color = null;
		if (store != null && colorManager != null && store.contains(key)) {
			color = colorManager.getColor(PreferenceConverter.getColor(store, key));
		}
		int style = store != null && store.getBoolean(key + "_bold") ? SWT.BOLD : SWT.NORMAL;
		return new TextAttribute(color, null, style);
	}

	/** The token of the key (one of getTokenProperties()). */
	protected Token getToken(String key) {
		return tokens.get(key);
	}

	protected String[] getTokenProperties() {
		return TOKEN_PROPERTIES.clone();
	}

	protected List createRules() {
		List<IRule> rules = new ArrayList<IRule>();
		rules.add(new WhitespaceRule(new IWhitespaceDetector() {
			public boolean isWhitespace(char c) {
				return Character.isWhitespace(c);
			}
		}));
		Token defaultToken = getToken("java_default");
		WordRule words = new WordRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isJavaIdentifierStart(c);
			}

			public boolean isWordPart(char c) {
				return Character.isJavaIdentifierPart(c);
			}
		}, defaultToken);
		for (String keyword : KEYWORDS) {
			words.addWord(keyword, getToken("java_keyword"));
		}
		words.addWord("return", getToken("java_keyword_return"));
		rules.add(words);
		setDefaultReturnToken(defaultToken);
		return rules;
	}
}
