package com.privavik.eclipse.code.ui.quickopen;

import org.eclipse.ui.dialogs.SearchPattern;

/**
 * A quick-open filter that matches item names against a search pattern (camel case, prefix or
 * '*'/'?' pattern, as SearchPattern decides from the text). Subclasses tell which items match and
 * which stay consistent.
 */
abstract class ItemsFilter {

	protected SearchPattern patternMatcher;

	ItemsFilter(String pattern) {
		patternMatcher = new SearchPattern();
		patternMatcher.setPattern(pattern != null ? pattern : ""); //$NON-NLS-1$
	}

	public String getPattern() {
		return patternMatcher.getPattern();
	}

	public int getMatchRule() {
		return patternMatcher.getMatchRule();
	}

	protected boolean matches(String text) {
		return patternMatcher.matches(text);
	}

	/**
	 * True when this filter's pattern narrows the other's, so its items are a subset.
	 */
	public boolean isSubFilter(ItemsFilter filter) {
		return filter != null && patternMatcher.isSubPattern(filter.patternMatcher);
	}

	/**
	 * True when both filters have the same pattern and match rule.
	 */
	public boolean equalsFilter(ItemsFilter filter) {
		return filter != null && filter.getMatchRule() == getMatchRule() && filter.getPattern().equals(getPattern());
	}

	public abstract boolean matchItem(Object item);

	public abstract boolean isConsistentItem(Object item);
}
