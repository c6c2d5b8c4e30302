/*
 * Supplies one message replacement: the empty call hierarchy view text, now mentioning variables
 * as well as functions.
 */
package com.privavik.eclipse.javascript.jsdt.patches;

public class CallHierarchyMessagesPatch extends AbstractMessagesPatch {

	@Override
	protected String[] getReplacements() {
		// The array gives the message key first, then its replacement text.
		return new String[] {
			"CallHierarchyViewPart_empty",
			
			"To display the call hierarchy, select a function or variable "
			+ "in the editor, and select the 'Open Call Hierarchy' menu option."
		};
	}

}
