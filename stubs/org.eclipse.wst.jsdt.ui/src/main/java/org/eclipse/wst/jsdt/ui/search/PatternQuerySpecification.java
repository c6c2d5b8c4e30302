// Stand-in for the JavaScript development tools' search (org.eclipse.wst.jsdt.ui), which no registry serves: a search for
// the elements whose names match a pattern.
package org.eclipse.wst.jsdt.ui.search;

import org.eclipse.wst.jsdt.core.search.IJavaScriptSearchScope;

public class PatternQuerySpecification extends QuerySpecification {

	private final String pattern;
	private final int searchFor;
	private final boolean caseSensitive;

	/** searchFor: the kind of element (type, function, field...); limitTo: declarations, references or both. */
	public PatternQuerySpecification(String pattern, int searchFor, boolean caseSensitive, int limitTo,
			IJavaScriptSearchScope scope) {
		super(limitTo, scope);
		this.pattern = pattern;
		this.searchFor = searchFor;
		this.caseSensitive = caseSensitive;
	}

	public String getPattern() {
		return pattern;
	}

	public int getSearchFor() {
		return searchFor;
	}

	public boolean isCaseSensitive() {
		return caseSensitive;
	}
}
