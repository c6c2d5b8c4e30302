/*
 * A single incoming call that asynchronously returns the recently modified state as a
 * RecentlyModifiedResponse.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.RecentlyModifiedResponse;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface ISessionStateService extends IIncomingAPI {
	CompletableFuture<RecentlyModifiedResponse> getRecentlyModified();
}
