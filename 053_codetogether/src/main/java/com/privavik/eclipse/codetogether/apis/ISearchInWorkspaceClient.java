/*
 * Outbound search callbacks: a batch of results from one provider for a search id, and a status
 * once that search is done.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface ISearchInWorkspaceClient extends IOutboundAPI {
	void onResult(int searchId, SearchInWorkspaceResult[] results, String providerId);

	void onDone(int searchId, String status);
}
