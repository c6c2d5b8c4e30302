package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.ParticipantDetails;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

/**
 * The void calls give the caller no result or failure signal; only getParticipants resolves a
 * value.
 */
public interface IClPresenceService extends IClOutboundAPI {
    /*
     * Returns the list of all the active participants in the session.
     */
    CompletableFuture<Participant[]> getParticipants(String sessionId);

    /*
     * Updates the long or short name of the participant
     */
    void updateParticipantName(String email, String nickName, String shortName);    

    /*
     * Updates names and details of the local participant. 
     */
    void registerParticipant(Participant participant, String source);
    /**
     * Sends ParticipantDetails separately from registerParticipant, which takes a source string
     * instead.
     */
    void registerParticipantDetails(Participant participant, ParticipantDetails details);
}
