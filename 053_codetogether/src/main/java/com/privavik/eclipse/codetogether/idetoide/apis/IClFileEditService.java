/*
 * Incoming callback about editing control of a file URL: it is told when a participant's control
 * is revoked and answers whether this participant holds control.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

//gen-code:start-noinitialrevision
public interface IClFileEditService extends IIncomingAPI {
    
    void controlRevoked(String url, String participantID);
    boolean amIInControl(String url);
}
//gen-code:end
