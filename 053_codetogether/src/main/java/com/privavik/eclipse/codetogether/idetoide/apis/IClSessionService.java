/*
 * joinSession sends an invite ID, an address string and a method string and completes with a
 * JoinResult; getSessionDetails takes no arguments and completes with SessionDetails.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.JoinResult;
import com.privavik.eclipse.codetogether.apis.structs.SessionDetails;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClSessionService extends IClOutboundAPI {
    CompletableFuture<JoinResult> joinSession(String inviteId, String inetAddress, String method);
    CompletableFuture<SessionDetails> getSessionDetails();
}
