// Stand-in for the JavaScript development tools UI (org.eclipse.wst.jsdt.ui), which no registry serves: a name pattern
// with * and ? wildcards; the matching is handed to the platform's org.eclipse.core.text.StringMatcher.
package org.eclipse.wst.jsdt.internal.ui.util;

public class StringMatcher {

	private final org.eclipse.core.text.StringMatcher matcher;

	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		matcher = new org.eclipse.core.text.StringMatcher(pattern, ignoreCase, ignoreWildCards);
	}

	/** Whether the whole text matches the pattern. */
	public boolean match(String text) {
		return matcher.match(text);
	}
}
