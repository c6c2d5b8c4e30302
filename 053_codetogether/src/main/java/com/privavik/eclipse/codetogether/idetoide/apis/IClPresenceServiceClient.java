/*
 * Declares the incoming presence side. It exposes the current Participant array, looks up one
 * participant by ID, and returns edit locations as a List of EditLocation. Two nested listener
 * types let callers subscribe to edit-history and participant changes through matching add and
 * remove methods. Session state arrives as a raw int, and time-limit notices come in several
 * forms.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.EditLocation;
import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;
import org.eclipse.lsp4j.Range;

import java.util.List;

public interface IClPresenceServiceClient extends IClIncomingAPI {

    interface IEditHistoryListener {
        void historyChanged(List<EditLocation> editLocations);
    }

    interface IParticipantsListener {
        void participantsChanged(Participant[] participants);
    };

    Participant[] getParticipants();
    
    void addEditHistoryListener(IEditHistoryListener l);
    void removeEditHistoryListener(IEditHistoryListener l);
    
    void addParticipantsListener(IParticipantsListener l);
    void removeParticipantsListener(IParticipantsListener l);
    
    /**
     * SessionState.byValue turns such an int into an enum constant, or returns null when it
     * matches none of 0 to 4.
     */
    void sessionStateChanged(int state);
    /**
     * Passes the new participant array together with a separate String array named removed.
     */
    void participantsChanged(Participant[] participants, String[] removed);
    Participant getParticipantByID(String id);

    /*
     * Called from the IDE to report that the local participant is editing a location
     */
    void trackEdittingLocation(String file, Range location);
    void trackEdittingRemote(String id, Range location);
    void trackEdittingActivity(String id);
    
    /*
     * Returns the list of participants edit locations
     */
    List<EditLocation> getEditHistory();
    
    void timeLimitWarning(String message);
    void timeLimitWarningV2(String message, int amount, String units);
    void anonymousTimelimitReached();
    void registeredTimelimitReached();

}
