/*
 * Outbound request returning, as a future string, the context of the consoles in the session.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClConsoleService extends IClOutboundAPI{
    CompletableFuture<String> getConsolesContext();
}
