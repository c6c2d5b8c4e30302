/*
 * Declares the incoming room side: it receives roomsChanged, roomLocationChanged and invite
 * events, answers room queries, and passes editing state through hookEditing and
 * updateParticipantRoomLocation. getRooms returns a CompletableFuture, while getKnownRooms returns
 * an array directly. Three nested listener types, each with its own add and remove methods, let
 * callers follow changes to the room list, updates of their own location, and changes to a room's
 * location.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.apis.structs.RoomsChangedEvent;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;
import org.eclipse.lsp4j.Range;

import java.util.concurrent.CompletableFuture;

public interface IClRoomService extends IClIncomingAPI {
        
    void roomsChanged(RoomsChangedEvent event);

    void roomLocationChanged(String location, RoomLocation roomLocation);
    
    void participantInviteSent(String location, String participantId, String message);    
    
    CompletableFuture<Room[]> getRooms();
    
 	/**
 	 * Returns an array at once, unlike getRooms above, which completes later through a future.
 	 */
 	Room[] getKnownRooms();

    Room getRoomByID(String id);
    
    Room getMyRoom();
    
    void hookEditing(ClEditingEventsHandler editor);
    void updateParticipantRoomLocation(String rtPath, int rtType, Range range, boolean m_driverActive);
	void emitStillDriving(int i);
	void codeAlone();

    void addRoomsChangedListener(IRoomsChangedListener listener);
    void removeRoomsChangedListener(IRoomsChangedListener listener);
    
    interface IRoomsChangedListener {
    	void roomsChanged(Room[] rooms);
    }
    
    void addReceivedOwnLocationUpdate(IReceivedOwnLocationListener listener);
    void removeReceivedOwnLocationUpdate(IReceivedOwnLocationListener listener);
    
    interface  IReceivedOwnLocationListener {
    	void receivedOwnLocation(Room room);
    }
    
    void addRoomLocationListener(IRoomLocationListener listener);
    void removeRoomLocationListener(IRoomLocationListener listener);
    
    interface IRoomLocationListener {
    	void roomLocationChanged(Room room);
    }
	/**
	 * Both move methods take a whole Room, whereas IClRoomManager.moveParticipantToRoom takes a
	 * locationId and a participantId.
	 */
	void moveParticipantToRoom(Room room);
	void moveEveryoneToRoom(Room room);
	/**
	 * Takes a sessionId as its first argument, while IClRoomManager.makeDriver takes a locationId.
	 */
	void makeDriver(String sessionId, String participantId);


}
