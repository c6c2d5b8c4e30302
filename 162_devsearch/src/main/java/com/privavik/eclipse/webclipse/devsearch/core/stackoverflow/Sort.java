package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

/**
 * 
 * A enum for different options to sort out the search result.
 * 
 */
public enum Sort {
	/**
	 * Builders send name() as the sort value, so these lowercase spellings are what the API
	 * receives.
	 */
	activity, votes, creation, relevance;
}
