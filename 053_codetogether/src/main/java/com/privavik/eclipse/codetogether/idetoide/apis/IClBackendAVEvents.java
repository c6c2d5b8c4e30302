/*
 * Joins the incoming callback marker with the general IBackendAVEvents contract, adding no methods
 * of its own.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.apis.IBackendAVEvents;
import com.privavik.eclipse.codetogether.idetoide.comms.IClIncomingAPI;

public interface IClBackendAVEvents extends IClIncomingAPI, IBackendAVEvents {

}
