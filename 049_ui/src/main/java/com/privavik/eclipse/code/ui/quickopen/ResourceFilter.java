package com.privavik.eclipse.code.ui.quickopen;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceProxy;
import org.eclipse.ui.dialogs.SearchPattern;

/**
 * Quick-open filter over resource proxies. It matches on the type mask, on the name (split at the
 * last '.' into name and extension parts when it can), on a container path taken from a '/' in the
 * pattern, and on the derived flag.
 */
class ResourceFilter extends ItemsFilter {

	private boolean showDerived = false;

	private IContainer filterContainer;
	/** Pattern for 'container' matching */
	private SearchPattern containerPattern;
	private SearchPattern relativeContainerPattern;
	/** Pattern for 'file name' matching */
	SearchPattern namePattern;
	/** Pattern for extension part of pattern (in case pattern-string contains a '.') */
	SearchPattern extensionPattern;

	private int filterTypeMask;

	/**
	 * Filter on the given container; a pattern of "*" is treated as an empty pattern.
	 */
	ResourceFilter(IContainer container, boolean showDerived, int typeMask, String pattern) {
		super(pattern);
		this.filterContainer = container;
		this.showDerived = showDerived;
		this.filterTypeMask = typeMask;
		String stringPattern = ""; //$NON-NLS-1$
		if (pattern != null && !pattern.equals("*")) //$NON-NLS-1$
			stringPattern = pattern;
		// Initialize pattern fields
		patternMatcher.setPattern(stringPattern);
	}

	public IContainer getFilterContainer() {
		return filterContainer;
	}

	public ResourceFilter(IContainer container, IContainer searchContainer, boolean showDerived, int typeMask, String pattern) {
		this(container, showDerived, typeMask, pattern);
		String stringPattern = getPattern();
		int matchRule = getMatchRule();
		// Container specified in the pattern?
		int sep = stringPattern.lastIndexOf('/');
		if (sep != -1) {
			String filenamePattern = stringPattern.substring(sep + 1, stringPattern.length());
			// A lone "*" becomes "**". Otherwise the trailing-'*' removal below would strip it to
			// an empty pattern.
			if ("*".equals(filenamePattern)) //$NON-NLS-1$
				filenamePattern = "**"; //$NON-NLS-1$
			if (sep > 0) {
				// Container specified as well
				if (filenamePattern.length() == 0)
					filenamePattern = "**"; //$NON-NLS-1$
				String containerPattern = stringPattern.substring(0, sep);
				// Item under search container can be relative to that container location as well,
				// and we don't know how the container item itself is specified in the pattern,
				// so add pattern relative to the search container.
				if (searchContainer != null) {
					// This pattern is tried only when the absolute container pattern fails in
					// matchName.
					relativeContainerPattern = new SearchPattern(SearchPattern.RULE_PATTERN_MATCH);
					relativeContainerPattern.setPattern(
							searchContainer.getFullPath().append(containerPattern).toString());
				}
				// Parent paths compared in matchName are workspace-absolute and begin with '/', so
				// the pattern needs one too.
				if (!containerPattern.startsWith("/")) { //$NON-NLS-1$
					containerPattern = '/' + containerPattern;
				}
				this.containerPattern = new SearchPattern(SearchPattern.RULE_PREFIX_MATCH
						| SearchPattern.RULE_PATTERN_MATCH);
				this.containerPattern.setPattern(containerPattern);
			}
			// In case name-pattern does not contain any (prefix) pattern-search
			// characters apply prefix ('<')
			boolean isPrefixPattern = matchRule == SearchPattern.RULE_PREFIX_MATCH
					|| matchRule == SearchPattern.RULE_PATTERN_MATCH && filenamePattern.endsWith("*"); //$NON-NLS-1$
			// A trailing '<' makes SearchPattern require the name to end there. Prefix patterns
			// instead lose a trailing '*', except "**".
			if (!isPrefixPattern)
				filenamePattern += '<';
			else if (filenamePattern.endsWith("*") && !filenamePattern.equals("**")) //$NON-NLS-1$ //$NON-NLS-2$
				filenamePattern = filenamePattern.substring(0, filenamePattern.length() - 1);
			// And reset the name pattern
			patternMatcher.setPattern(filenamePattern); // matchRule will change here as well
			// setPattern recomputes the pattern and its match rule, so both are re-read before the
			// extension split below.
			stringPattern = getPattern();
			matchRule = getMatchRule();
		}
		int lastPatternDot = stringPattern.lastIndexOf('.');
		if (lastPatternDot != -1 && matchRule != SearchPattern.RULE_EXACT_MATCH) {
			// If extension specified as well then search in separate
			// namePattern and extensionPatterns
			// (namePattern multi-part matching in combination with extension is
			// not supported)
			// For the extension, '<' is appended unless camel-case or prefix
			// matching applies or the extension already ends with '*'
			namePattern = new SearchPattern();
			// For example, "Foo.ja" gives the name pattern "Foo" and the extension pattern built
			// from "ja".
			namePattern.setPattern(stringPattern.substring(0, lastPatternDot));
			String extensionPatternStr = stringPattern.substring(lastPatternDot + 1);
			if (matchRule != SearchPattern.RULE_CAMELCASE_MATCH && matchRule != SearchPattern.RULE_PREFIX_MATCH
					&& !extensionPatternStr.endsWith("*")) //$NON-NLS-1$
				extensionPatternStr += '<';
			extensionPattern = new SearchPattern();
			extensionPattern.setPattern(extensionPatternStr);
		}
	}

	@Override
	public boolean isConsistentItem(Object item) {
		if (!(item instanceof IResource))
			return false;
		IResource resource = (IResource) item;
		// An item stays consistent only while the filter container can still resolve its full
		// path.
		if (filterContainer.findMember(resource.getFullPath()) != null)
			return true;
		return false;
	}

	/**
	 * Following resource properties are matched, if specified:
	 * <ul>
	 * <li>Resource type</li>
	 * <li>Resource name</li>
	 * <li>Resource container path</li>
	 * <li>Derived flag</li>
	 * </ul>
	 *
	 * @param item to match
	 */
	@Override
	public boolean matchItem(Object item) {
		if (!(item instanceof IResourceProxy))
			return false;
		IResourceProxy proxy = (IResourceProxy) item;
		// All three must hold: a type bit in the mask, a name match, and derived resources allowed
		// or the resource not derived.
		if ((filterTypeMask & proxy.getType()) != 0 && matchName(proxy) && (showDerived || !proxy.isDerived()))
			return true;
		return false;
	}

	private boolean matchName(IResourceProxy proxy) {
		String name = proxy.getName();
		if(!nameMatches(name))
			return false;
		if (containerPattern != null) {
			// But in fact we have to match full path relative to the workspace?
			String containerPath = proxy.requestFullPath().removeLastSegments(1).toString();
			if (containerPattern.matches(containerPath))
				return true;
			if (relativeContainerPattern != null)
				return relativeContainerPattern.matches(containerPath);
			return false;
		}
		return true;
	}

	private boolean nameMatches(String name) {
		// Check name matching patterns: either namePattern/extensionPattern or normal pattern-matching
		if (namePattern != null) {
			// A name with no dot, or one that fails the split patterns, still falls through to the
			// whole-name match below.
			int lastDot = name.lastIndexOf('.');
			// If there is no '.', '.' was the last char or name and
			// extensionPattern do not match then resource does not match
			if (lastDot != -1 && namePattern.matches(name.substring(0, lastDot))
					&& extensionPattern.matches(name.substring(lastDot + 1)))
				return true;
		}
		return matches(name);
	}

	/**
	 * The model is considered the same if the pattern and the matching rules
	 * are the same as this model ones.
	 */
	@Override
	public boolean isSubFilter(ItemsFilter filter) {
		// Beyond the base check, only showDerived and containerPattern are compared. The container
		// patterns must both be absent or be equal.
		if (!super.isSubFilter(filter))
			return false;
		if (filter instanceof ResourceFilter) {
			ResourceFilter resourceFilter = (ResourceFilter) filter;
			if (showDerived == resourceFilter.showDerived) {
				if (containerPattern == null) {
					if (resourceFilter.containerPattern == null)
						return true;
					return false;
				} else if (resourceFilter.containerPattern == null)
					return false;
				return containerPattern.equals(resourceFilter.containerPattern);
			}
		}
		return false;
	}

	/**
	 * The filter is considered the same if the search flags are the same.
	 *
	 * @return <code>true</code> if the given filter is a {@link ResourceFilter}
	 * 		and is applied on the same resources.
	 */
	@Override
	public boolean equalsFilter(ItemsFilter iFilter) {
		// Beyond the base check, equality uses the same showDerived and containerPattern
		// comparison as isSubFilter.
		if (!super.equalsFilter(iFilter))
			return false;
		if (iFilter instanceof ResourceFilter) {
			ResourceFilter resourceFilter = (ResourceFilter) iFilter;
			if (showDerived == resourceFilter.showDerived) {
				if (containerPattern == null) {
					if (resourceFilter.containerPattern == null)
						return true;
					return false;
				} else if (resourceFilter.containerPattern == null)
					return false;
				return containerPattern.equals(resourceFilter.containerPattern);
			}
		}
		return false;
	}

	public boolean isShowDerived() {
		return showDerived;
	}

}
