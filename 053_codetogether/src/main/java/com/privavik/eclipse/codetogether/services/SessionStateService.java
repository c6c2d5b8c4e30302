/*
 * Answers the recently-modified-files request by reading the edit history of the presence service,
 * which it gets from the connection given to init. The reply comes back through a future that
 * completes once that service has been looked up.
 */
package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.ISessionStateService;
import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.RecentlyModifiedResponse;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class SessionStateService implements ISessionStateService {

	/**
	 * Stored by init; getRecentlyModified uses it, so init must run first.
	 */
	private IBackendConnection connection;
	
	@Override
	public void init(IBackendConnection connection) {
		this.connection = connection;
	}
	
	@Override
	public void dispose() {
	}
	
	/**
	 * Completes once the presence service resolves, with the edit history as an array in list
	 * order. If getService or reading the history fails, this future completes exceptionally.
	 */
	@Override
	public CompletableFuture<RecentlyModifiedResponse> getRecentlyModified() {
		CompletableFuture<RecentlyModifiedResponse> future = new CompletableFuture<>();
		
		this.connection.getService(IPresenceService.class).thenAccept((presence) -> {
			List<EditLocation> history = presence.getEditHistory();
			RecentlyModifiedResponse response = new RecentlyModifiedResponse();
			// The list's own monitor is held while it is sized and copied, so code synchronizing
			// on the same list cannot change it between size() and toArray.
			synchronized (history) {
				response.modifiedFiles = history.toArray(new EditLocation[history.size()]);
			}
			future.complete(response);
		}).exceptionally((e) -> {
			future.completeExceptionally(e);
			return null;
		});
		
		return future;
	}


}
