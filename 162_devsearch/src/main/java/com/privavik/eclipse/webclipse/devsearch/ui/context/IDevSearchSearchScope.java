package com.privavik.eclipse.webclipse.devsearch.ui.context;

import org.eclipse.help.search.ISearchScope;

/**
 * Search scope implementors may also implement this extension interface to be able to 
 * retrieve the search context. This is useful to show search results in a meaningful way.
 * 
 * Search scopes may return null or empty string to {@link ISearchScope#getName()} and rely on the
 * search target to know what is it about.
 */
public interface IDevSearchSearchScope extends ISearchScope {
	
	/**
	 * Given the context of the current search; a scope whose getName is null or empty relies on it
	 * to describe results.
	 */
	public void setContext(IDevSearchContext context);

}
