/*
 * Declares one incoming call taking a command and message string, answered asynchronously with a
 * string.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

import java.util.concurrent.CompletableFuture;

public interface ILanguageServerService extends IIncomingAPI {

  CompletableFuture<String> handleRequest(String command, String message);

}
