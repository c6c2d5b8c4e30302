/*
 * Declares outbound participant calls, most keyed by a password string: count and list
 * participants, register one, rename one by client id, and send an end notice, each completing
 * asynchronously.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IParticipants extends IOutboundAPI {

	CompletableFuture<Integer> getNumberOfParticipant(String password);

	CompletableFuture<Participant[]> getParticipants(String password);

	CompletableFuture<Void> notifyAboutEnd(String string);

	CompletableFuture<Void> registerParticipant(Participant response);

	CompletableFuture<Void> updateParticipantName(String password, String clientId, String newName);

}
