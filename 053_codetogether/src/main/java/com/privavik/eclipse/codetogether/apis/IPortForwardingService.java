/*
 * Declares one outbound notice that the shared ports changed.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

public interface IPortForwardingService extends IOutboundAPI {

  void sharedPortsChanged();

}
