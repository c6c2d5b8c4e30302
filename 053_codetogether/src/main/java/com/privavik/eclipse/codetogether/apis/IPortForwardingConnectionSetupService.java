/*
 * Declares one outbound call that completes asynchronously with a forwarding connection id string.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IPortForwardingConnectionSetupService extends IOutboundAPI {

    CompletableFuture<String> getFwdConnectionID();
}
