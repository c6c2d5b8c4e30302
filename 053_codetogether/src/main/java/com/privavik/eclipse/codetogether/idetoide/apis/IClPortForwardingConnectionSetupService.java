/*
 * Declares one asynchronous lookup: given a plugin ID, getFwdConnectionID completes with a String
 * connection ID.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClPortForwardingConnectionSetupService extends IClOutboundAPI {
    CompletableFuture<String> getFwdConnectionID(String pluginId);
}
