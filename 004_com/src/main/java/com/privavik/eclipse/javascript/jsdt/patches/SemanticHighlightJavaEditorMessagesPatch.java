package com.privavik.eclipse.javascript.jsdt.patches;

/**
 * This patch updates the text of some Java Editor labels used by semantic highlighting
 */
public class SemanticHighlightJavaEditorMessagesPatch extends AbstractMessagesPatch {

	@Override
	protected String[] getReplacements() {
		// Entries alternate: a message key, then its new text.
		return new String[]{
				"SemanticHighlighting_localVariable",
				"Local variables",
				
				"SemanticHighlighting_methodDeclaration",
				"Function and class declarations"
		};
	}

}
