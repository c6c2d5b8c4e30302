/*
 * Forwards file change notices from the backend to the file system client. init requests that
 * client asynchronously and stores it when it arrives. Changes received before then are dropped,
 * because onDidFilesChanged skips them while the client is null.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.apis.structs.DidFilesChangedParams;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClFileSystemWatcherClient;

public class ClFileSystemWatcherClient implements IClFileSystemWatcherClient {

	protected IClBackendConnection connection;
	private IClFileSystemClient filesystem;


	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
		this.connection.getService(IClFileSystemClient.class).thenAccept(fs -> {
			this.filesystem = fs;
		});
	}

	@Override
	public void dispose() {
	}

	@Override
	public void onDidFilesChanged(DidFilesChangedParams event) {
		if(this.filesystem != null) {
			// Only the change list from the event is passed on.
			this.filesystem.onDidFilesChanged(event.changes);
		}
	}
}
