package com.privavik.eclipse.editor.raml.editor;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;

/**
 * A token of the RAML scanner: the text attribute it is drawn with and the kind of RAML text it
 * marks.
 */
public class RamlToken extends Token {

	public static final int DEFAULT = 0;
	public static final int MAP = 1;
	public static final int TRAITS = 2;
	public static final int RESOURCE = 3;
	public static final int METHOD = 4;
	public static final int KEY = 5;
	public static final int COMMENT = 6;

	private final int tokenType;

	public RamlToken(TextAttribute attribute, int tokenType) {
		super(attribute);
		this.tokenType = tokenType;
	}

	public int getTokenType() {
		return tokenType;
	}
}
