/*
 * File search result tied to a RemoteSearchQuery, passed to the base class.
 */
package com.privavik.eclipse.codetogether.idetoide.search;

import org.eclipse.search.internal.ui.text.FileSearchResult;

public class RemoteSearchResult extends FileSearchResult {
	public RemoteSearchResult(RemoteSearchQuery job) {
		super(job);
	}
}
