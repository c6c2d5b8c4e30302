/*
 * Supplies the room and presence data that AbstractEditorEnhancerManager works on, using the
 * IClRoomService and IClPresenceServiceClient services. The constructor registers for room
 * changes, forwards this participant's own location updates to the PseudoAloneManager, and on any
 * participant change fetches the rooms and calls roomsChanged with forceRefresh set. The other
 * overrides delegate to the room or presence service.
 */
package com.privavik.eclipse.codetogether.ui.visuals;

import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.apis.structs.Room;
import com.privavik.eclipse.codetogether.idetoide.apis.IClPresenceServiceClient;
import com.privavik.eclipse.codetogether.idetoide.apis.IClRoomService;
import com.privavik.eclipse.codetogether.idetoide.services.ClEditingEventsHandler;

import java.util.Arrays;

public class ClEditorEnhancerManager extends AbstractEditorEnhancerManager implements IClRoomService.IRoomsChangedListener{
    private final IClRoomService roomService;
    private final IClPresenceServiceClient presenceService;
    
    public ClEditorEnhancerManager(ClEditingEventsHandler editingService, IClPresenceServiceClient presenceService,
            IClRoomService roomService, String participantId) {
        // The base class gets the pseudo-alone manager and whether it permits driving, read once
        // at construction.
        super(editingService.getPseudoAloneManager(), participantId, editingService.getPseudoAloneManager().canDrive());
        this.presenceService = presenceService;
        this.roomService = roomService;
        
        this.roomService.addRoomsChangedListener(this);
        final PseudoAloneManager pseudoAlone = editingService.getPseudoAloneManager();
        this.roomService.addReceivedOwnLocationUpdate(r -> {
            pseudoAlone.receivedRoomChangeFromMe(r);
        });
        this.presenceService.addParticipantsListener(p -> {
            // Rooms are fetched again because a participant change comes without room data;
            // forceRefresh is set before roomsChanged runs.
            roomService.getRooms().thenAccept(rooms -> {
                forceRefresh = true;
                roomsChanged(rooms);
            });
        });
    }

    @Override
    protected Room[] getRooms() {
        return roomService.getKnownRooms();
    }
    
    @Override
    protected Room getMyRoom() {
        return roomService.getMyRoom();
    }

    @Override
    protected String getParticipantName(String id) {
        Participant part = presenceService.getParticipantByID(id);
        if (part != null) {
            return part.name;
        }
        return null;
    }
    
    @Override
    protected boolean hasOtherParticipants() {
        // True only for two or more participants; zero or one gives false.
        if (presenceService.getParticipants().length > 1) {
            return true;
        }
        return false;
    }
    
    @Override
    protected void codeAlone() {
        roomService.codeAlone();
    }
    
    /**
     * Among rooms not containing this participant, picks the one with the most participants, the
     * first on ties, but prefers the host's room when it is just as full. Example: sizes 3 and 3
     * with the host in the second gives bestRoom as the first, the counts match, so the host's
     * room is joined.
     */
    @Override
    protected void joinOthers() {
        roomService.getRooms().thenAccept(rooms -> {
            Room bestRoom = null;
            Room hostRoom = null;
            for (Room next : rooms) {
                if (Arrays.asList(next.participants).indexOf(participantId) < 0) {
                    if (bestRoom == null || next.participants.length > bestRoom.participants.length) {
                        bestRoom = next;
                    }
                    if (next.containsHost()) {
                        hostRoom = next;
                    }
                }
            }
            
            // we found a room to go to. Do we have a host in there?
            Room join;
            if (hostRoom != null && hostRoom.participants.length == bestRoom.participants.length) {
                // yes we do
                join = hostRoom;
            } else {
                // no
                join = bestRoom;
            }
            
            roomService.moveParticipantToRoom(join);
        });
    }
    
    @Override
    protected boolean canOthersDrive() {
        return true;
    }
    @Override
    protected void makeDriver(String roomID, String id) {
        roomService.makeDriver(roomID, id);
    }
}
