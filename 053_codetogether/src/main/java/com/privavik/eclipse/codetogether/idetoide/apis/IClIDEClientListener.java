/*
 * A single-method listener that receives a ClIDEClientService together with its
 * IDEParticipantStatus value.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.ui.ClIDEClientService;

public interface IClIDEClientListener {
    void stateChanged(ClIDEClientService client, ClIDEClientService.IDEParticipantStatus state);
}
