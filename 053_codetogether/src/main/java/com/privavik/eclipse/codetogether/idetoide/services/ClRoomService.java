/*
 * Keeps a local cache of collaboration rooms fetched from a room manager service, keeps it in step
 * with server events, and passes changes on to three listener sets. init obtains the manager and
 * the first room list asynchronously; until that finishes the cache is null and incoming room
 * events are dropped. Locations this participant sends while another participant's location is
 * shown are held in outgoingLocation, so the server's echo or a later driver change can apply
 * them. Listener calls run asynchronously, after the connection's project is ready or on the RPC
 * worker pool.
 */
package com.privavik.eclipse.codetogether.idetoide.services;

import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.apis.structs.RoomLocation;
import com.privavik.eclipse.codetogether.apis.structs.RoomsChangedEvent;
import com.privavik.eclipse.codetogether.comms.RpcWorkerPool;
import com.privavik.eclipse.codetogether.idetoide.apis.IClBackendConnection;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomManager;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomService;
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

public class ClRoomService implements IClRoomService {

    private IClRoomManager manager;
    /**
     * Null until the first load; replaced together with roomsByID, which indexes the same rooms by
     * id.
     */
    private Room[] rooms;
    private Map<String, Room> roomsByID;

    /**
     * Created in init and completed with the first room array, so getRooms callers can wait for
     * the initial load.
     */
    private CompletableFuture<Room[]> roomsInitialLoad;
    private final Set<IRoomsChangedListener> participantsListeners = Collections.synchronizedSet(new HashSet<>());
    private final Set<IRoomLocationListener> locationListeners = Collections.synchronizedSet(new HashSet<>());
    private Set<IReceivedOwnLocationListener> receivedOwnListeners = Collections.synchronizedSet(new HashSet<>());

    /**
     * Keyed by room id; holds a location this participant sent but did not apply locally, removed
     * when the server echoes it or when a newer local location replaces it.
     */
    private Map<String, RoomLocation> outgoingLocation = Collections.synchronizedMap(new HashMap<>());

    private ClEditingEventsHandler eventsHandler;
    private IClBackendConnection connection;

    @Override
    public void init(IClBackendConnection connection) {
        this.connection = connection;

        roomsInitialLoad = new CompletableFuture<>();
        this.connection.getService(IClRoomManager.class).thenAccept(manager -> {
            this.manager = manager;
            // setRooms runs before the future completes, so waiters see the rooms field already
            // set.
            this.manager.getRooms().thenAccept(rooms -> {
                setRooms(rooms);
                roomsInitialLoad.complete(this.rooms);
            });
        });
    }

    @Override
    public void dispose() {
    }

    private synchronized void setRooms(Room[] rooms) {
        this.rooms = rooms;
        this.roomsByID = new HashMap<String, Room>();
        for (Room next : rooms) {
            roomsByID.put(next.id, next);
        }
        // Listeners are called later, once the project is ready, on another thread; the listener
        // set is copied so it can change during the loop.
        connection.waitForProject().thenRunAsync(() -> {
            for (IRoomsChangedListener listener : new ArrayList<>(participantsListeners)) {
                listener.roomsChanged(rooms);
            }
            Room room = getMyRoom();
            if (room != null) {
                for (IRoomLocationListener listener : locationListeners) {
                    listener.roomLocationChanged(room);
                }
            }
        });
    }

    @Override
    public synchronized void roomsChanged(RoomsChangedEvent event) {
        // Events that arrive before the initial load are ignored; the first full room list sets
        // the cache.
        if (this.rooms == null || this.roomsByID == null)
            return;

        Room oldParticipantRoom = getMyRoom();
        this.rooms = event.rooms;
        this.roomsByID.clear();
        Arrays.stream(this.rooms).forEach(next -> this.roomsByID.put(next.id, next));
        Room newParticipantRoom = getMyRoom();

        // Decides whether this participant's room counts as moved: entering a room from none,
        // switching rooms, or a changed location in the same room all notify, while leaving every
        // room (new room null) notifies nobody.
        AtomicReference<Room> toNotify = new AtomicReference<>();
        if (oldParticipantRoom == null && newParticipantRoom != null) {
            toNotify.set(newParticipantRoom);
        } else if (oldParticipantRoom != null && newParticipantRoom != null) {
            if (!oldParticipantRoom.id.equals(newParticipantRoom.id)
                    || !isSameLocation(oldParticipantRoom.location, newParticipantRoom.location)) {
                toNotify.set(newParticipantRoom);
            }
        }

        connection.waitForProject().thenRunAsync(() -> {
            for (IRoomsChangedListener next : new ArrayList<>(participantsListeners)) {
                next.roomsChanged(rooms);
            }
            Room newRoom = toNotify.get();
            if (newRoom != null) {
                for (IRoomLocationListener next : locationListeners) {
                    next.roomLocationChanged(newRoom);
                }
                // Only when the connection's participant equals the room's driver do the
                // own-location listeners also hear about the change.
                if (connection.getParticipant().equals(newRoom.driver())) {
                    for (IReceivedOwnLocationListener next : receivedOwnListeners) {
                        next.receivedOwnLocation(newRoom);
                    }
                }
            }
        });
    }

    @Override
    public synchronized void roomLocationChanged(String roomID, RoomLocation roomLocation) {
        if (this.rooms == null || this.roomsByID == null)
            return;

        Room match = roomsByID.get(roomID);
        if (match == null)
            return;

        String participant = connection.getParticipantID();
        // A location whose lastDriver is this participant is the server echoing this participant's
        // own update.
        if (roomLocation != null && roomLocation.lastDriver.equals(participant)) {
            RoomLocation sentLocation = outgoingLocation.remove(roomID);
            // With nothing pending, the echo is applied only if someone else is now driver; if
            // this participant still drives, the local location is already current and no change
            // event is sent.
            if (sentLocation == null && !match.driver().equals(participant)) {
                sentLocation = roomLocation;
            }
            if (sentLocation != null) {
                match.location = sentLocation;
                RpcWorkerPool.getInstance().add(() -> {
                    for (IRoomLocationListener listener : locationListeners) {
                        listener.roomLocationChanged(match);
                    }
                    for (IRoomsChangedListener listener : new ArrayList<>(participantsListeners)) {
                        listener.roomsChanged(new Room[] { match });
                    }
                });
            }
            // Own-location listeners run in every echo case, on the calling thread and while this
            // object's lock is held.
            for (IReceivedOwnLocationListener next : receivedOwnListeners) {
                next.receivedOwnLocation(match);
            }
        } else {
            // Updates from other drivers, and null locations, are applied only when they differ
            // according to isSameLocation.
            if (isSameLocation(match.location, roomLocation))
                return;

            match.location = roomLocation;

            connection.waitForProject().thenRunAsync(() -> {
                for (IRoomLocationListener listener : locationListeners) {
                    listener.roomLocationChanged(match);
                }
                for (IRoomsChangedListener listener : new ArrayList<>(participantsListeners)) {
                    listener.roomsChanged(new Room[] { match });
                }
            });
        }
    }

    @Override
    public void participantInviteSent(String inviteFrom, String inviteTo, String destinationRoom) {
    }

    @Override
    public CompletableFuture<Room[]> getRooms() {
        // Before the initial load this returns the pending future from init.
        if (rooms != null)
            return CompletableFuture.completedFuture(rooms);
        return roomsInitialLoad;
    }

    @Override
    public Room[] getKnownRooms() {
        if (rooms != null)
            return rooms;
        return new Room[0];
    }

    @Override
    public Room getRoomByID(String roomID) {
        if (roomsByID == null)
            return null;
        return roomsByID.get(roomID);
    }

    @Override
    public Room getMyRoom() {
        if (this.rooms == null) {
            return null;
        }
        // Linear scan returning the first room whose participants include this participant's id,
        // or null.
        for (Room room : this.rooms) {
            for (String next : room.participants) {
                if (next.equals(connection.getParticipantID())) {
                    return room;
                }
            }
        }
        return null;
    }

    @Override
    public void hookEditing(ClEditingEventsHandler eventsHandler) {
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void emitStillDriving(int maintainInMS) {
        Room room = getMyRoom();
        if (room != null) {
            // Tells the server this participant keeps driving its room for maintainInMS; nothing
            // happens outside a room.
            manager.driverActive(room.id, connection.getParticipantID(), maintainInMS);
        }
    }

    @Override
    public void updateParticipantRoomLocation(String uri, int middleLine, Range range, boolean dirty) {
        // Participants without drive permission never publish a location.
        if (!connection.getPermissions().canDrive())
            return;

        getRooms().thenAccept(rooms -> {
            Room myRoom = getMyRoom();
            if (myRoom == null)
                return;
            String myRoomId = myRoom.id;
            for (Room next : rooms) {
                if (!next.id.equals(myRoomId))
                    continue;
                // If uri or range is null the location carries only roomID and lastDriver, which
                // isSameLocation treats as empty.
                RoomLocation newLocation = null;
                {
                    newLocation = new RoomLocation();
                    newLocation.roomID = next.id;
                    newLocation.lastDriver = connection.getParticipantID();
                    if (uri != null && range != null) {
                        newLocation.location = uri;
                        newLocation.locationMD5 = connection.uriToMD5(uri);
                        newLocation.selection = range;
                        newLocation.dirty = dirty;
                        newLocation.middleLine = middleLine;
                    }
                }
                // The comparison base is the pending outgoing location if there is one, otherwise
                // the room's shown location.
                RoomLocation oldLocation = outgoingLocation.remove(next.id);
                if (oldLocation == null) { // we don't have anything outgoing
                    oldLocation = next.location;
                }
                // Repeats of the same location stop here; the pending entry removed above is
                // dropped with them.
                if (isSameLocation(oldLocation, newLocation)) {
                    return;
                }
                if (next.containsLocation()) {
                    eventsHandler.setCloseWhenDeactivated(next.location.location, false);
                }

                //was the location updated?
                boolean fireEvent = false;
                // The room's location changes locally only when the room has none or this
                // participant was its last driver; e.g. while B's location is shown, this
                // participant's move is sent to the server and kept in outgoingLocation instead.
                if (next.location == null || next.location.lastDriver.equals(newLocation.lastDriver)) {
                    next.location = newLocation;
                    fireEvent = true;
                }

                // While the events handler is handling events, nothing is sent to the server.
                if (!eventsHandler.isHandlingEvents()) {
                    manager.updateRoomLocation(next.id, newLocation);
                    if (!fireEvent) {
                        outgoingLocation.put(next.id, newLocation);
                    }
                    // A selection blocks when its start and end differ, i.e. it covers text rather
                    // than a caret.
                    boolean blockSelection = newLocation.selection != null && !newLocation.selection.getStart().equals(newLocation.selection.getEnd());
                    PseudoAloneManager pseudo = eventsHandler.getPseudoAloneManager();
                    if (pseudo != null) {
                        pseudo.emittingSelection(blockSelection);
                    }
                    if(fireEvent) {
                        // A locally applied move also renews driving for 15 * 1000 = 15000 ms.
                        emitStillDriving(15 * 1000);
                    }
                }

                if (fireEvent) {
                    RpcWorkerPool.getInstance().add(() -> {
                        List<IRoomsChangedListener> localListeners;
                        // The listener set is copied under its own lock so iteration is not
                        // disturbed by concurrent add or remove.
                        synchronized (participantsListeners) {
                            localListeners = new ArrayList<>(participantsListeners);
                        }
                        for (IRoomsChangedListener list : localListeners) {
                            list.roomsChanged(new Room[] { next });
                        }
                    });
                }
                // Only the room that matches this participant's room is handled.
                return;
            }
        });
    }

    @Override
    public void codeAlone() {
        RandomString random = new RandomString(12);
        manager.moveParticipantToRoom(connection.getParticipantID(), random.nextString());
    }

    @Override
    public void moveParticipantToRoom(Room room) {
        manager.moveParticipantToRoom(connection.getParticipantID(), room.id);
    }

    @Override
    public void moveEveryoneToRoom(Room room) {
        // Uses the cached rooms, so nobody moves before the first load; members of the target room
        // are skipped.
        for (Room next : getKnownRooms()) {
            if (next.id.equals(room.id))
                continue;
            for (String id : next.participants) {
                manager.moveParticipantToRoom(id, room.id);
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

    private boolean isSameLocation(RoomLocation one, RoomLocation other) {
        // An empty location is null or has no document; two empties are equal unless both objects
        // exist with different lastDriver values, and an empty never equals a non-empty one.
        if (isEmptyLocation(one) || isEmptyLocation(other)) {
            if (one != null && other != null && !Objects.equal(one.lastDriver, other.lastDriver))
                return false;
            return isEmptyLocation(one) == isEmptyLocation(other);
        }
        // roomID and locationMD5 are not compared; e.g. the same selection with a different dirty
        // flag counts as a change.
        if (Objects.equal(one.location, other.location) && Objects.equal(one.selection, other.selection)
                && one.middleLine == other.middleLine && one.dirty == other.dirty
                && Objects.equal(one.lastDriver, other.lastDriver))
            return true;
        return false;
    }

    private boolean isEmptyLocation(RoomLocation one) {
        if (one == null || one.location == null) {
            return true;
        }
        return false;
    }

    @Override
    public void makeDriver(String roomID, String id) {
        // The server is asked first; the local room is then adjusted without waiting for its
        // reply.
        manager.makeDriver(roomID, id);

        Room room = getRoomByID(roomID);
        if(room == null) {
            return;
        }
        if (room.location != null) {
            // The room receives the object returned by RoomLocation.copy, and its lastDriver
            // becomes the new driver.
            room.location = RoomLocation.copy(room.location);
            room.location.lastDriver = id;
        }
        if (connection.getParticipantID().equals(id)) {
            // Uses get, not remove, so the pending location stays until the server echo reaches
            // roomLocationChanged.
            RoomLocation pendingChange = outgoingLocation.get(roomID);
            if (pendingChange != null) {
                room.location = pendingChange;
                manager.updateRoomLocation(roomID, pendingChange);
            }

            // Rooms-changed listeners are called only when this participant becomes the driver.
            RpcWorkerPool.getInstance().add(() -> {
                List<IRoomsChangedListener> localListeners;
                synchronized (participantsListeners) {
                    localListeners = new ArrayList<>(participantsListeners);
                }
                for (IRoomsChangedListener list : localListeners) {
                    list.roomsChanged(new Room[] { room });
                }
            });
        }
    }

}
