package com.privavik.eclipse.webclipse.devsearch.code.github;

/**
 * Constant names are sent as they are in the sort parameter, so they must match GitHub's lowercase
 * sort values.
 */
public enum GitHubSort {
	/**
	 * Sort the results by the most stars = Most Popular or just the top 
	 */
	stars;
}
