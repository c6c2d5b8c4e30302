package com.privavik.eclipse.easie.core;

/**
 * A server that runs on another machine: lists show it connected or disconnected rather than
 * started or stopped.
 */
public interface IRemoteAppServer extends IAppServer {
}
