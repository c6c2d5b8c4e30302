/*
 * Read-only holder of a text string and its list of line tokens; neither field has a setter here.
 */
package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

public class CodePreview extends IApiBase.Top {
	private String text;
	private List<LineToken> tokens;

	public String getText() {
		return text;
	}

	public List<LineToken> getTokens() {
		return tokens;
	}
}
