/*
 * Incoming API that supplies the consoles context asynchronously as a string.
 */
package com.privavik.eclipse.codetogether.comms;

import java.util.concurrent.CompletableFuture;

public interface IConsoleService extends IIncomingAPI {

	CompletableFuture<String> getConsolesContext();

}
