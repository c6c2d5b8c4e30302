/*
 * Lets callers fetch a built request URL without knowing the builder.
 */
package com.privavik.eclipse.webclipse.devsearch.core.stackoverflow;

public interface IQueryBuilder {
	String getQuery();
}
