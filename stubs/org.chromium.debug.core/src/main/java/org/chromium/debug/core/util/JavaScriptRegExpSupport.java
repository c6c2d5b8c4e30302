// Stand-in for the Chromium JavaScript debugger core plug-in (org.chromium.debug.core), which no registry serves:
// only the types and members that the parts call; it opens no debugger connections.
package org.chromium.debug.core.util;

/** Helpers for JavaScript regular expressions. */
public class JavaScriptRegExpSupport {

	private static final String SPECIAL = "\\^$.|?*+()[]{}/";

	/** Escapes text so that a JavaScript regular expression matches it literally. */
	public static String encodeLiteral(String literal) {
		StringBuilder res = new StringBuilder(literal.length() + 8);
		for (int i = 0; i < literal.length(); i++) {
			char c = literal.charAt(i);
			if (SPECIAL.indexOf(c) >= 0) {
				res.append('\\');
			}
			res.append(c);
		}
		return res.toString();
	}
}
