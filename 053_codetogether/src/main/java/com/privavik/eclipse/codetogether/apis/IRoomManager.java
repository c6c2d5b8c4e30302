/*
 * Outbound room operations: fetching the room list, inviting and moving participants, reporting
 * room locations, signalling driver activity and handing the driver role to a target.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.comms.IOutboundAPI;

import java.util.concurrent.CompletableFuture;

public interface IRoomManager extends IOutboundAPI {
	/**
	 * The only call with a result, delivered asynchronously as an array of rooms.
	 */
	CompletableFuture<Room[]> getRooms();
	void inviteParticipant(String email, String allowedRole, String roomId);
	void moveParticipantToRoom(String partURN, String roomId);
	void updateRoomLocation(String roomId, RoomLocation location);
	void driverActive(String driverId, String roomId, int secondsRemaining);
	void makeDriver(String originURN, String targetId);
}
