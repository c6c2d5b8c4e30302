/*
 * Connects the abstract editor-enhancer logic to the room and presence services for the host side.
 * The constructor passes the pseudo-alone manager, the label "host" and whether the drive mode
 * lets others drive. It then subscribes to room changes, to this user's own location updates
 * (forwarded to the pseudo-alone manager) and to participant changes, which refetch the rooms and
 * force a rebuild. The overridden methods answer the base class's queries and carry out its
 * actions through these services.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.apis.IBackendConnection;
import com.privavik.eclipse.codetogether.apis.IPresenceService;
import com.privavik.eclipse.codetogether.apis.IRoomService;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.services.EclipseEditingService;
import com.privavik.eclipse.codetogether.ui.SessionPermissions;

import java.util.Arrays;

public class EditorEnhancerManager extends AbstractEditorEnhancerManager implements IRoomService.IRoomsChangedListener {
    private final IRoomService roomService;

    private final IPresenceService presenceService;

    private IBackendConnection connection;

    public EditorEnhancerManager(EclipseEditingService editingService, IPresenceService presenceService, IRoomService roomService) {
        super(editingService.getPseudoAloneManager(), "host",
                editingService.getConnection().getPermissions().drive() != SessionPermissions.DriveMode.HOST_ONLY);
        this.connection = editingService.getConnection();
        this.presenceService = presenceService;
        this.roomService = roomService;

        this.roomService.addRoomsChangedListener(this);
        PseudoAloneManager pseudoAlone = editingService.getPseudoAloneManager();
        this.roomService.addReceivedOwnLocationUpdate(r -> {
            pseudoAlone.receivedRoomChangeFromMe(r);
        });

        this.presenceService.addParticipantsListener(p -> {
            // getRooms is asynchronous, so the refresh happens in the future's callback, not in
            // the participant listener itself.
            this.roomService.getRooms().thenAccept(newRooms -> {
                // even if room is the same, rooms has changed because somebody
                // joined/left
                // hence we need to rebuild our contribution
                forceRefresh = true;
                roomsChanged(newRooms);
            });
        });
    }

    @Override
    protected Room[] getRooms() {
        return roomService.getKnownRooms();
    }

    @Override
    protected Room getMyRoom() {
        return roomService.getHostRoom();
    }

    @Override
    protected String getParticipantName(String participantId) {
        // Returns null for an ID the presence service does not know.
        Participant part = presenceService.getParticipantByID(participantId);
        if (part != null) {
            return part.name;
        }
        return null;
    }

    @Override
    protected boolean hasOtherParticipants() {
        // With zero or one participant this returns false.
        if (presenceService.getParticipants().length > 1) {
            return true;
        }
        return false;
    }

    @Override
    protected void codeAlone() {
        roomService.codeAlone();

    }

    @Override
    protected void joinOthers() {
        // Chooses the room with the most participants among the rooms that do not contain
        // participantId. On a tie, the earlier room wins because the comparison is strict.
        // Example: A(2), B(3, contains me), C(3) gives C.
        roomService.getRooms().thenAccept(rooms -> {
            Room bestRoom = null;
            for (Room next : rooms) {
                if (Arrays.asList(next.participants).indexOf(participantId) >= 0) {
                    // skip rooms we are already in
                    continue;
                }
                if (bestRoom == null || next.participants.length > bestRoom.participants.length) {
                    bestRoom = next;
                }
            }
            roomService.moveHostToRoom(bestRoom);
        });
    }

    @Override
    protected boolean canOthersDrive() {
        // Any drive mode other than HOST_ONLY lets others drive.
        if (connection.getPermissions().drive() != SessionPermissions.DriveMode.HOST_ONLY) {
            return true;
        }
        return false;
    }

    @Override
    protected void makeDriver(String roomID, String participantID) {
        roomService.makeDriver(roomID, participantID);
    }
}
