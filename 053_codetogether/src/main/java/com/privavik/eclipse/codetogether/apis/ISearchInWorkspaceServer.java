/*
 * Incoming workspace search: a query limited by file names and options, tagged with a search id
 * that cancel uses to name the search.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceOptions;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

public interface ISearchInWorkspaceServer extends IIncomingAPI {
	void search(String query, String[] fileNames, int searchId, SearchInWorkspaceOptions searchOptions);

	void cancel(int searchId);
}
