/*
 * Receives search callbacks from a backend connection and hands them to the shared
 * RemoteSearchBinding, which routes them by search id to the query that registered for it. init
 * must run before onResult, because the stored connection is what decrypts encrypted result
 * payloads.
 */
package com.privavik.eclipse.codetogether.idetoide.search;

import com.privavik.eclipse.codetogether.apis.structs.SearchInWorkspaceResult;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClSearchInWorkspaceClient;

public class ClSearchInWorkspaceClient implements IClSearchInWorkspaceClient {
	protected IClBackendConnection connection;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onResult(int searchId, SearchInWorkspaceResult[] result, String encrypted) {
		RemoteSearchBinding.getInstance().fireOnResult(searchId, result, encrypted, connection);
	}

	@Override
	public void onDone(int searchId, String error) {
		RemoteSearchBinding.getInstance().fireOnDone(searchId, error);
	}
}
