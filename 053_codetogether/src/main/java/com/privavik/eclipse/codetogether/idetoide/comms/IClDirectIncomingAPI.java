package com.privavik.eclipse.codetogether.idetoide.comms;

/**
 * To be implemented by client implementations, which are called by server
 *
 * Methods in this interface are considered as default handlers for the incoming API
 */
public interface IClDirectIncomingAPI extends IClIncomingAPI {

}
