/*
 * Declares outbound room operations. getRooms completes asynchronously with a Room array. The
 * other five calls return nothing, and each addresses a room through a String locationId; four of
 * them also take a participantId.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IClRoomManager extends IClOutboundAPI {
	
    CompletableFuture<Room[]> getRooms();

    void updateRoomLocation(String locationId, RoomLocation location);
    
    void moveParticipantToRoom(String locationId, String participantId);
    
    void driverActive(String locationId, String participantId, int state);
    
    void makeDriver(String locationId, String participantId);
    
    void inviteParticipant(String locationId, String participantId, String response);
}
