/*
 * An interface with no members, typed only by its IClOutboundAPI supertype.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClOutboundAPI;

public interface IClMarkerService extends IClOutboundAPI {
    
}
