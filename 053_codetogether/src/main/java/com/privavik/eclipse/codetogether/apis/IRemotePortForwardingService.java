/*
 * Declares one incoming call that completes asynchronously with a list of shared port details.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;
import com.privavik.eclipse.codetogether.ports.PortDetail;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IRemotePortForwardingService extends IIncomingAPI {

    CompletableFuture<List<PortDetail>> getSharedPorts();
}
