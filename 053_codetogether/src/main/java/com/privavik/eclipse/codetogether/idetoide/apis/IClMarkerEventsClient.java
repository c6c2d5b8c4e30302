/*
 * Declares an incoming callback that receives markers for a path and marker type as one String,
 * plus a getter for a Participant.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.structs.Participant;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;

public interface IClMarkerEventsClient extends IClIncomingAPI {
    void setMarkers(String path, String markerType, String markers);
    Participant getParticipant();
}
