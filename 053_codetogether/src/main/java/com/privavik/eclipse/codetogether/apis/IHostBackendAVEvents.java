/*
 * Joins the A/V event callbacks with the incoming API type, adding no members.
 */
package com.privavik.eclipse.codetogether.apis;

import com.privavik.eclipse.codetogether.comms.IIncomingAPI;

public interface IHostBackendAVEvents extends IBackendAVEvents, IIncomingAPI {
}
