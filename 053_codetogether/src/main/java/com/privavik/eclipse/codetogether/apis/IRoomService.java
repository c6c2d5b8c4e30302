/*
 * Incoming room API: remote events about room changes, location updates and sent invites arrive
 * through the first three methods, while local code queries rooms, registers listeners and asks
 * for host moves, driving updates and driver changes. Three nested listener types carry room
 * lists, one room's new location and the local participant's own new room to registered observers.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.apis.structs.RoomsChangedEvent;
import com.privavik.eclipse.codetogether.comms.IIncomingAPI;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import org.eclipse.lsp4j.Range;

import java.util.concurrent.CompletableFuture;

public interface IRoomService extends IIncomingAPI {
	/**
	 * Each listener type is registered and unregistered through its own add and remove pair below.
	 */
	public interface IRoomsChangedListener {
		void roomsChanged(Room[] newRooms);
	}
	public interface IRoomLocationListener {
		void roomLocationChanged(Room newLocation);
	}
	public interface IReceivedOwnLocationListener {
		void receivedOwnLocation(Room myNewRoom);
	}

	void roomsChanged(RoomsChangedEvent event);
	void roomLocationChanged(String roomId, RoomLocation location);
	void participantInviteSent(String participantEmail, String allowedRole, String inviteURL);

	/**
	 * Completes asynchronously, whereas getKnownRooms and getRoomByID answer synchronously from
	 * whatever the implementation already holds.
	 */
	CompletableFuture<Room[]> getRooms();
	Room[] getKnownRooms();
	Room getRoomByID(String id);
	void addRoomsChangedListener(IRoomsChangedListener listener);
	void removeRoomsChangedListener(IRoomsChangedListener listener);
	void addRoomLocationListener(IRoomLocationListener listener);
	void removeRoomLocationListener(IRoomLocationListener listener);
	void addReceivedOwnLocationUpdate(IReceivedOwnLocationListener listener);
	void removeReceivedOwnLocationUpdate(IReceivedOwnLocationListener listener);
	void confirmHostRoomLocation(String state, int position, Range range, boolean autoScroll);
	void emitStillDriving(int secondsRemaining);
	void moveHostToRoom(Room room);
	void moveEveryoneToRoom(Room targetRoom);

	/**
	 * Takes the concrete EclipseEditingService class rather than an interface, so implementations
	 * are bound to that editor service.
	 */
	void hookEditing(EclipseEditingService service);
	
	Room getHostRoom();
	void codeAlone();

	void makeDriver(String participantURN, String participantId);
}
