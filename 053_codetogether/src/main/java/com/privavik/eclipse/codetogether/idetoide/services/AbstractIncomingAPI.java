/*
 * Base for incoming API handlers. init keeps the backend connection in a protected field that
 * subclasses read, and dispose does nothing unless a subclass overrides it.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;

public abstract class AbstractIncomingAPI implements IClIncomingAPI {

	protected IClBackendConnection connection;

	@Override
	public void init(IClBackendConnection connection) {
		this.connection = connection;
	}

	@Override
	public void dispose() {}

}
