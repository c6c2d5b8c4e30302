package com.privavik.eclipse.easie.core;

/**
 * A server with a web administration console.
 */
public interface IAdminConsoleServer {

    String getAdminConsoleURL();
}
