// Stand-in for the WTP validation framework (org.eclipse.wst.validation, served by no registry): an include or exclude group of a validator's rules.
package org.eclipse.wst.validation.internal.model;

import java.util.Arrays;

public final class FilterGroup {
	private final boolean exclude;
	private final FilterRule[] rules;

	private FilterGroup(boolean exclude, FilterRule[] rules) {
		this.exclude = exclude;
		this.rules = rules;
	}

	public static FilterGroup create(boolean exclude, FilterRule[] rules) {
		return new FilterGroup(exclude, rules == null ? new FilterRule[0] : rules.clone());
	}

	/** A new group with the rules of the given one and the new rule after them; the given group stays as it is. */
	public static FilterGroup addRule(FilterGroup group, FilterRule rule) {
		FilterRule[] rules = Arrays.copyOf(group.rules, group.rules.length + 1);
		rules[rules.length - 1] = rule;
		return new FilterGroup(group.exclude, rules);
	}

	public boolean isExclude() {
		return exclude;
	}

	public boolean isInclude() {
		return !exclude;
	}

	public FilterRule[] getRules() {
		return rules.clone();
	}

	public boolean matches(String projectRelativePath) {
		for (FilterRule rule : rules) {
			if (rule != null && rule.matches(projectRelativePath)) {
				return true;
			}
		}
		return false;
	}
}
