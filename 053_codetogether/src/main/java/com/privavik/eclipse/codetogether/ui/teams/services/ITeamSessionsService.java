/*
 * Messaging contract between team clients for authorizing communication, asking to join or host a
 * session, inviting others to one's own session, revoking those requests and announcing changes to
 * one's own data. Each request returns a CompletableFuture of its matching response type, while
 * revokes and notifications return nothing. Both authorization methods carry @TeamEncrypt.
 */
package com.privavik.eclipse.codetogether.ui.teams.services;

import com.privavik.eclipse.codetogether.ui.teams.comms.TeamEncrypt;
import com.privavik.eclipse.codetogether.ui.teams.model.SessionAccessDetails;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamAuthorizationRequest;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamAuthorizeCommunicationResponse;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamClient;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamIDE;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamInviteResponse;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamJoinSessionResponse;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamMyDataChanged;
import com.privavik.eclipse.codetogether.ui.teams.model.TeamRequestHostSessionResponse;

import java.util.concurrent.CompletableFuture;

public interface ITeamSessionsService {
	public enum ReasonToAuthorize {
		join_session, access_history, invite, setup
	}

	/**
	 * Sends this side's public key with the request, and the response carries a public key of its
	 * own.
	 */
	@TeamEncrypt
	CompletableFuture<TeamAuthorizeCommunicationResponse> authorizeCommunication(TeamIDE receiver,
			TeamAuthorizationRequest sessionDetails, String publicKey);

	@TeamEncrypt
	void revokeAuthorizeCommunicationRequest(TeamClient receiver, TeamIDE target);

	/**
	 * The response extends SessionAccessDetails, so a reply can carry the invite URL, socket URL,
	 * password and permissions.
	 */
	public CompletableFuture<TeamJoinSessionResponse> requestJoinSession(TeamIDE receiver, TeamClient target,
			String name);

	public CompletableFuture<TeamRequestHostSessionResponse> requestStartSession(TeamIDE receiver, TeamClient target);

	/**
	 * Passes the full access details of the caller's current session, and the reply says only
	 * whether the invite was accepted.
	 */
	public CompletableFuture<TeamInviteResponse> sendInviteToMySession(TeamClient receiver, TeamIDE target,
			SessionAccessDetails sessionDetails);

	public void revokeInviteToMySession(TeamClient receiver, TeamIDE target);

	public void revokeRequestSession(TeamClient receiver, TeamIDE target);

	/**
	 * Notifies a receiver on behalf of a source client with a TeamMyDataChanged payload.
	 */
	public void notifyMyDataChanged(TeamClient source, TeamClient receiver, TeamMyDataChanged change);

}
