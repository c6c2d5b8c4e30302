/*
 * Forwards notices that a file's ability to be activated changed, passing the URI and flag to the
 * connection's activation tracker. init must run first so that the connection is set.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.idetoide.apis.IClAbapEvents;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;

public class ClAbapEvents implements IClAbapEvents {

	private IClBackendConnection connection;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {
	}

	@Override
	public void fileActivateableChanged(String uri, boolean canActivate) {
		connection.getActivationTracker().fileActivateableChange(uri, canActivate);
	}

}
