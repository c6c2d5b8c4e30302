/*
 * A parameterless notification on an IClDirectIncomingAPI subtype; it carries no port data itself.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;

public interface IClPortForwardingEventsClient extends IClDirectIncomingAPI {
    void sharedPortsChanged();
}
