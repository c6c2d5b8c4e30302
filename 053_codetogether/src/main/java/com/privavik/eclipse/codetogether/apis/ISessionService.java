/*
 * Session lifecycle calls, each answering with a CompletableFuture: authorize and join a session,
 * set up the connection, identify the host, verify team membership, report server unavailability,
 * notify an old client and close.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.AuthorizeJoinResult;
import com.privavik.eclipse.codetogether.apis.structs.ConnectionSetupResult;
import com.privavik.eclipse.codetogether.apis.structs.HostIdentity;
import com.privavik.eclipse.codetogether.apis.structs.JoinResult;
import com.privavik.eclipse.codetogether.apis.structs.ServerUnavailableData;
import com.privavik.eclipse.codetogether.comms.IDirectIncomingAPI;

import java.util.concurrent.CompletableFuture;

/**
 * Unlike the other API interfaces in this package, it extends IDirectIncomingAPI.
 */
public interface ISessionService extends IDirectIncomingAPI {
	/**
	 * Interface fields are implicitly public, static and final; these two codes are the distinct
	 * integers 1 and 2.
	 */
	final int INVALID_LICENSE = 1;
	final int LICENSE_EXPIRED = 2;

	CompletableFuture<AuthorizeJoinResult> authorizeJoin(String sessionId);
	CompletableFuture<Void> notifyHostOldClient();
	/**
	 * Joining takes the session id, a services id and a key, and yields a JoinResult.
	 */
	CompletableFuture<JoinResult> joinSession(String sessionId, String servicesId, String key);
	CompletableFuture<ConnectionSetupResult> setupConnection();
	CompletableFuture<Void> serverUnavailable(int reasonCode, ServerUnavailableData data);
	CompletableFuture<HostIdentity> identifyHost();
	CompletableFuture<String> verifyTeamMembership(String serviceId);
	CompletableFuture<Void> closeSession();
}
