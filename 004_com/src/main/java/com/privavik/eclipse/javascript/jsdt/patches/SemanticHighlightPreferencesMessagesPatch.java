package com.privavik.eclipse.javascript.jsdt.patches;

/**
 * This patch updates the text of some Java Editor preference labels
 * used when setting syntax coloring options.
 */
public class SemanticHighlightPreferencesMessagesPatch extends AbstractMessagesPatch {

	@Override
	protected String[] getReplacements() {
		// Laid out as key and replacement text pairs, so any addition needs both halves.
		return new String[]{
				"JavaEditorPreferencePage_returnKeyword",
				"Special keywords",
				
				"JavaEditorPreferencePage_keywords",
				"Keywords",

				"JavaEditorPreferencePage_strings",
				"Strings, regular expressions and number literals"
		};
	}

}
