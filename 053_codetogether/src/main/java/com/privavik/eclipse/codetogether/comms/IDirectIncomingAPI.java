/*
 * Marker subtype of the incoming API, with no members of its own.
 */
package com.privavik.eclipse.codetogether.comms;

public interface IDirectIncomingAPI extends IIncomingAPI {
}
