package com.privavik.eclipse.code.core.engine.model;

import java.util.List;

/**
 * The completion proposals for a position, with the word before the cursor that they complete.
 */
public class SuggestionResult {
	private String leadingWord;
	private List<Suggestion> suggestions;

	public String getLeadingWord() {
		return leadingWord;
	}

	public List<Suggestion> getSuggestions() {
		return suggestions;
	}
}
