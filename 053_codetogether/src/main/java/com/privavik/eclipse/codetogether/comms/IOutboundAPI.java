package com.privavik.eclipse.codetogether.comms;

/**
 * A marker interface to tell which APIs are used to send data from client side to backend. 
 * 
 * In case you need to extend the protocol define the service and its constants here:
 * 	{@link com.privavik.eclipse.codetogether.comms.IJsonRPCConstants}
 */
public interface IOutboundAPI {
}
