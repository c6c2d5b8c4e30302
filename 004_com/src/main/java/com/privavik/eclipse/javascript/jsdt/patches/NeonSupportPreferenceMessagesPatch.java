/*
 * Supplies one replacement pair, a message key followed by its text, to the messages patch.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

public class NeonSupportPreferenceMessagesPatch extends AbstractMessagesPatch {
	protected String[] getReplacements() {
		return new String[] {
				"JavaEditorPreferencePage_templateLiteral",
				"Template literal"
		};
	}
}
