/*
 * Declares one outbound event reporting whether a URI's file is activateable.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IAbapEvents extends IOutboundAPI {

	void fileActivateableChanged(String uri, boolean activateable);
}
