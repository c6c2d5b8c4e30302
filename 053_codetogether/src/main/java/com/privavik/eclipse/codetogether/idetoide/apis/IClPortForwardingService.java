/*
 * Declares one asynchronous query that completes with the shared ports as a List of PortDetail,
 * whereas IClPortForwardingEventsClient.sharedPortsChanged has no parameters.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;
import com.privavik.eclipse.codetogether.ports.PortDetail;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public interface IClPortForwardingService extends IClOutboundAPI {
    CompletableFuture<List<PortDetail>> getSharedPorts();
}
