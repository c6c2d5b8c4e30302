package com.privavik.eclipse.codetogether.services;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IRoomManager;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.apis.structs.RoomsChangedEvent;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;
import com.privavik.eclipse.codetogether.ui.visuals.PseudoAloneManager;
import com.privavik.eclipse.codetogether.utils.RandomString;
import org.eclipse.lsp4j.Range;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps the room list and an id-to-room map in step with the server. Listeners are called later on
 * the RpcWorkerPool, not on the thread that delivered the event.
 */
public class RoomService implements IRoomService {
    
    IBackendConnection connection;
    
    private IRoomManager manager;
    private Room[] rooms;
    private Map<String, Room> roomsByID;
    private CompletableFuture<Room[]> roomsInitialLoad;
    
    private Set<IRoomsChangedListener> participantsListeners = Collections.synchronizedSet(new HashSet<>());
    private Set<IRoomLocationListener> locationListeners = Collections.synchronizedSet(new HashSet<>());
    private Set<IReceivedOwnLocationListener> receivedOwnListeners = Collections.synchronizedSet(new HashSet<>());
    //used to keep track of outgoing messages when we receive back from the server the current location
    private Map<String, RoomLocation> outgoingLocation = Collections.synchronizedMap(new HashMap<>());
    
    private EclipseEditingService editingService;
    //name of the room we were in, so when we're moved, we realize that we need to update the room location
    private String lastMyRoom;
    
    @Override
    public void init(IBackendConnection connection) {
        this.connection = connection;

        // Created before the manager is requested, so getRooms callers that arrive before the
        // first load wait on this future.
        roomsInitialLoad = new CompletableFuture<>();

        connection.getService(IRoomManager.class).thenAccept(manager -> {
            this.manager = manager;
            
            manager.getRooms().thenAccept(rooms ->{
                //enable reconnect now that the rooms are loaded
                connection.enableReconnect();
                setRooms(rooms);
                roomsInitialLoad.complete(this.rooms);
            });
        });
    }

    @Override
    public void hookEditing(EclipseEditingService editingService)
    {
        this.editingService = editingService;
    }
    
    @Override
    public void dispose() {
    }
    
    /**
     * Rebuilds the id map from scratch, so ids missing from the new array can no longer be looked
     * up. Listeners get this exact array.
     */
    private synchronized void setRooms(Room[] rooms) {
        this.rooms = rooms;
        
        roomsByID = new HashMap<>();
        for (Room next : rooms) {
            roomsByID.put(next.id, next);
        }

        //inform listeners that all participants changed
        RpcWorkerPool.getInstance().add(()->{
            for (IRoomsChangedListener next : new ArrayList<>(participantsListeners)) {
                next.roomsChanged(rooms);
            }
        });
    }
    
    @Override
    public synchronized void roomsChanged(RoomsChangedEvent event) {
        //not yet ready, received event too early
        if (rooms == null || roomsByID == null) return;

        //get old host room
        Room oldHostRoom = getHostRoom();
        //set new rooms
        this.rooms = event.rooms;
        //clear old map
        roomsByID.clear();
        //set new room mappings
        Arrays.stream(this.rooms).forEach(next->roomsByID.put(next.id, next));
        //get new host room
        Room newHostRoom = getHostRoom();
        
        //determine if our location changed
        AtomicReference<Room> receivedLocationChange = new AtomicReference<Room>();
        // A location change is reported when the host appears in a room, switches room id, or
        // keeps the room but its location differs. When the host ends up in no room, nothing is
        // reported.
        if (oldHostRoom == null && newHostRoom != null) {
            receivedLocationChange.set(newHostRoom);
        } else if (oldHostRoom != null && newHostRoom != null) {
            if (!oldHostRoom.id.equals(newHostRoom.id)
                    || !isSameLocation(oldHostRoom.location, newHostRoom.location)) {
                receivedLocationChange.set(newHostRoom);
            }
        }

        //inform listeners that all participants changed
        RpcWorkerPool.getInstance().add(()->{
            for (IRoomsChangedListener next : new ArrayList<>(participantsListeners)) {
                next.roomsChanged(rooms);
            }
            //notify I received a new location change
            Room newRoom = receivedLocationChange.get();
            if (newRoom != null) {
                for (IRoomLocationListener next : new ArrayList<>(locationListeners)) {
                    next.roomLocationChanged(newRoom);
                }
    
                // Own-location listeners fire only when the room's driver is "host".
                if ("host".equals(newRoom.driver())) {
                    for (IReceivedOwnLocationListener next : new ArrayList<>(receivedOwnListeners)) {
                        next.receivedOwnLocation(newRoom);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void roomLocationChanged(String roomID, RoomLocation roomLocation) {
        //not yet ready, received event too early
        if (rooms == null || roomsByID == null) return;

        Room match = roomsByID.get(roomID);
        if (match==null) return;

        boolean roomMoved = false;
        boolean InThisRoom = match.containsHost() || roomLocation != null && roomLocation.lastDriver.equals("host");
        
        if (InThisRoom) {
            if (lastMyRoom != null && !lastMyRoom.equals(match.id)) {
                roomMoved = true;
            }

            lastMyRoom = match.id;
            
            if (roomMoved || roomLocation != null && roomLocation.lastDriver.equals("host")) {
                // Removing consumes the pending outgoing location, so later echoes for this room
                // fall back to what the server sent.
                RoomLocation sentLocation = outgoingLocation.remove(roomID);
    
                //if I'm not in charge, server can tell me I have a location update feedback
                //  for outgoing changes, but since I'm not driving, I might need to actually
                //  receive the incoming change from the current driver.
                if (sentLocation == null && (match.location == null || !match.location.lastDriver.equals("host"))) {
                    // With nothing pending and someone else driving, the incoming location is
                    // taken as-is.
                    sentLocation = roomLocation;
                }
                
                if (sentLocation != null) {                
                    match.location = sentLocation;
        
                    RpcWorkerPool.getInstance().add(()->{
                        //inform listeners of location update
                        for (IRoomLocationListener next : new ArrayList<>(locationListeners)) {
                            next.roomLocationChanged(match);
                        }
                        for (IRoomsChangedListener next : new ArrayList<>(participantsListeners)) {
                            next.roomsChanged(new Room[] { match });
                        }
                    });
                }
        
                // These listeners run on the calling thread while the lock is held, not on the
                // worker pool.
                for (IReceivedOwnLocationListener next : new ArrayList<>(receivedOwnListeners)) {
                    next.receivedOwnLocation(match);
                }
                
                // Updates that concern our own room stop here and never reach the drive-mode and
                // equality checks below.
                return;
            }
        }

        //only the host may drive, so location updates from others are not applied
        if (connection.getPermissions().drive() == SessionPermissions.DriveMode.HOST_ONLY) {
            return;
        }

        //location unchanged, nothing to do
        if (isSameLocation(match.location, roomLocation)) {
            return;
        }
        
        // Set only when the location differs, so identical repeats trigger no listener calls.
        match.location = roomLocation;
        
        RpcWorkerPool.getInstance().add(()->{
            //inform listeners of location update
            for (IRoomLocationListener next : new ArrayList<>(locationListeners)) {
                next.roomLocationChanged(match);
            }
            for (IRoomsChangedListener next : new ArrayList<>(participantsListeners)) {
                next.roomsChanged(new Room[] { match });
            }
        });
    }

    @Override
    public void participantInviteSent(String inviteFrom, String inviteTo, String destinationRoom) {
    }

    @Override
    public CompletableFuture<Room[]> getRooms() {
        // Before the first load this returns the shared pending future; after it, a completed
        // future holding the current array.
        if (rooms != null) return CompletableFuture.completedFuture(rooms);
        
        return roomsInitialLoad;
    }

    @Override
    public Room getHostRoom() {
        if (this.rooms != null) {
            for (Room room : rooms) {
                if (room.containsHost()) {
                    return room;
                }
            }
        }
        return null;
    }
    
    @Override
    public Room[] getKnownRooms() {
        if (rooms != null) return rooms;
        
        // Never returns null; an empty array stands for "not loaded".
        return new Room[0];
    }

    @Override
    public Room getRoomByID(String roomID) {
        if (roomsByID == null) return null;
        return roomsByID.get(roomID);
    }
    
    @Override
    public void emitStillDriving(int maintainInMS) {
        Room host = getHostRoom();
        if (host != null) {
            // No-op when the host is in no room. maintainInMS is passed through to the server
            // unchanged.
            this.manager.driverActive(host.id, "host", maintainInMS);
        }
    }
    
    @Override
    public void confirmHostRoomLocation(String uri, int middleLine, Range range, boolean dirty)
    {
        getRooms().thenAccept(rooms->{
            for (Room next : rooms) {
                if (next.containsHost()) {
                    RoomLocation newLocation = null;
                    newLocation = new RoomLocation();
                    newLocation.roomID = next.id;
                    newLocation.lastDriver = "host";
                    
                    if (uri != null && range != null) {
                        newLocation.location = uri;
                        newLocation.locationMD5 = FileEditService.uriToMD5(uri);
                        newLocation.selection = range;
                        newLocation.dirty = dirty;
                        newLocation.middleLine = middleLine;
                    }
                    
                    //get location previously set. if noone, get the current room location.
                    RoomLocation oldLocation = outgoingLocation.remove(next.id);
                    if (oldLocation == null) oldLocation = next.location;
                    
                    //check to see if the location was used before
                    if (isSameLocation(oldLocation, newLocation)) {
                        // Leaves the whole callback: no server update and no listener calls.
                        return;
                    }
                    
                    //if a location was set, and the location changed, close old one for non-host user
                    if (next.containsLocation()) {
                        //for non-host change, try to close previous location so two don't get open
                        editingService.setCloseWhenDeactivated(next.location.location, false);
                    }
                    
                    //true to inform my own listeners that I changed location
                    boolean changedInformOthers = false;
                    
                    //if my current room doesn't have a location specified, or the last driver
                    //   matches me (who else would it be?), then I can change the location
                    if (next.location == null || next.location.lastDriver.equals(newLocation.lastDriver)) {
                        next.location = newLocation;
                        changedInformOthers = true;
                    }
                    
                    // While the editing service reports it is handling events, nothing goes to the
                    // server. The local room update above still happens.
                    if (!editingService.isHandlingEvents()) {
                        //tell server that our location changed. this may not make us the driver,
                        //  which is the case where non-host tells UI that cursor moved, but that's OK
                        //  and will get filtered-out
                        manager.updateRoomLocation(next.id, newLocation);
                        
                        //if we're not changing our location (because we're not the driver), save the outgoing
                        //   location here, so we can later use it to update our user interface or do other synchronization
                        if (!changedInformOthers) outgoingLocation.put(next.id, newLocation);
                        
                        // True only for a non-empty selection (start differs from end); a bare
                        // cursor yields false.
                        boolean activateBlock = newLocation.selection != null && !newLocation.selection.getStart().equals(newLocation.selection.getEnd());
                        
                        //inform by blocking if we're currently blocking
                        PseudoAloneManager pseudo = editingService.getPseudoAloneManager();
                        if (pseudo != null) pseudo.emittingSelection(activateBlock);
                        
                        //only if we changed our location should we send "still driving", otherwise
                        //   everyone in the room will think we're the driver, when in fact we're not
                        if (changedInformOthers) emitStillDriving(15_000);
                   }
                    
                    //only inform listeners if I change my location to another file, and I'm the only
                    //  one allowed to do so
                    if (changedInformOthers) {
                        // The listener gets only this room, not the full list.
                        RpcWorkerPool.getInstance().add(()->{
                            for (IRoomsChangedListener list : new ArrayList<>(participantsListeners)) {
                                list.roomsChanged(new Room[] { next });
                            }
                        });
                    }
                    
                    break;
                }
            }
        });
    }
    
    @Override
    public void moveHostToRoom(Room room) {
        if (this.manager != null) {
            this.manager.moveParticipantToRoom("host", room.id);
        }
    }

    @Override
    public void moveEveryoneToRoom(Room room) {
        if (this.manager != null) {
            
            Room[] allRooms = getKnownRooms();
            for (Room next : allRooms) {
                // Participants already in the target room are skipped. Everyone else is moved with
                // one call per participant.
                if (next.id.equals(room.id)) continue;
                
                for (String id : next.participants) {
                    this.manager.moveParticipantToRoom(id, room.id);
                }
            }
        }
    }

    @Override
    public void addRoomsChangedListener(IRoomsChangedListener listener) {
        this.participantsListeners.add(listener);
    }

    @Override
    public void removeRoomsChangedListener(IRoomsChangedListener listener) {
        this.participantsListeners.remove(listener);
    }

    @Override
    public void addRoomLocationListener(IRoomLocationListener listener) {
        this.locationListeners.add(listener);
    }

    @Override
    public void removeRoomLocationListener(IRoomLocationListener listener) {
        this.locationListeners.remove(listener);
    }

    @Override
    public void addReceivedOwnLocationUpdate(IReceivedOwnLocationListener listener) {
        this.receivedOwnListeners.add(listener);
    }

    @Override
    public void removeReceivedOwnLocationUpdate(IReceivedOwnLocationListener listener) {
        this.receivedOwnListeners.remove(listener);
    }

    //used to compare current location and new location, to see if anything is changed.
    private boolean isSameLocation(RoomLocation one, RoomLocation other) {
        //at least one side has no location
        if (isEmptyLocation(one) || isEmptyLocation(other)) {
            // A missing location and a location with a null uri both count as empty. With two
            // non-null values, differing drivers always count as a change.
            if (one != null && other != null) {
                //not in agreement of who's driving, so allowed to change
                //  the location
                if (!Objects.equal(one.lastDriver, other.lastDriver)) {
                    return false;
                }
            }
            // Example: null versus a location with a null uri gives true, because both are empty.
            return isEmptyLocation(one) == isEmptyLocation(other);
        }
        
        // locationMD5 is not compared because it is derived from location.
        if (   Objects.equal(one.location, other.location)
            && Objects.equal(one.selection, other.selection)
            && one.middleLine == other.middleLine
            && one.dirty == other.dirty
            && Objects.equal(one.lastDriver, other.lastDriver))
        {
            return true;
        }
        return false;
    }
    
    private boolean isEmptyLocation(RoomLocation one) {
        if (one == null || one.location == null) return true;
        return false;
    }
    
    @Override
    public void codeAlone() {
        // A new random 12-character room id makes it unlikely the host lands in a room someone
        // else is in.
        RandomString random = new RandomString(12);
        if (this.manager != null) {
            this.manager.moveParticipantToRoom("host", random.nextString());
        }
    }

    @Override
    public void makeDriver(String roomID, String id)
    {
        manager.makeDriver(roomID, id);
        
        //attempt to show UI as quickly as possible.
        //  we don't want to wait for the notification
        //   from the server that we're now driving.

        Room room = getRoomByID(roomID);
        if (room != null) {
            if (room.location != null) {
                // The location is replaced through RoomLocation.copy rather than edited in place.
                room.location = RoomLocation.copy(room.location);
                room.location.lastDriver = id;
            }
            
            if ("host".equals(id)) {
                //meaning we're driving
                
                RoomLocation pendingChange = outgoingLocation.get(roomID);
                // A location that was held back while the host was not driving becomes the room's
                // location and is resent. get leaves the entry in outgoingLocation.
                if (pendingChange != null) {
                    room.location = pendingChange;
                    
                    //force server to notice that we're switching the driver
                    manager.updateRoomLocation(roomID, pendingChange);
                }
                
                RpcWorkerPool.getInstance().add(()->{
                    List<IRoomsChangedListener> localListeners;
                    // Iterating a synchronized set requires holding its lock. Copying first lets
                    // the listeners run without it.
                    synchronized(participantsListeners) {
                        localListeners = new ArrayList<>(participantsListeners);
                    }
                    
                    for (IRoomsChangedListener list : localListeners) {
                        list.roomsChanged(new Room[] { room });
                    }
                });
            }
        }
    }


}
