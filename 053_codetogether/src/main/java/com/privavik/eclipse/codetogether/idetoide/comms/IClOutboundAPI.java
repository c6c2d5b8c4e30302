package com.privavik.eclipse.codetogether.idetoide.comms;

/**
 * To be implemented by server
 */
public interface IClOutboundAPI {

}
