package com.privavik.eclipse.codetogether.idetoide.comms;

import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;

/**
 * Lifecycle for handlers of incoming calls: init with the backend connection first, dispose when
 * done.
 */
public interface IClIncomingAPI {

	/**
	 * Initialize the incoming API permitting it to reference services from the backend connection
	 * 
	 * @param conn
	 */
	void init(IClBackendConnection conn);
	
	/**
	 * Dispose any listeners
	 */
	void dispose();
}
