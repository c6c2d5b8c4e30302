package com.privavik.eclipse.code.common.core.node.server;

/**
 * Represents all states that a server may pass through during its lifecycle.
 * 
 * 
 */
public enum ServerState {
    /**
     * The server state is not initialized yet.
     */
    UNKNOWN,
    /**
     * The server is starting.
     */
    STARTING,
    /**
     * The server is started.
     */
    STARTED,
    /**
     * The server is stopping.
     */
    STOPPING,
    /**
     * The server is stopped.
     */
    STOPPED;

    /**
     * Returns the current server state as a label.
     * 
     * @return
     */
    public String getLabel() {
        // Only the first letter stays upper case, so STARTING becomes "Starting". Enum names are
        // never empty, so charAt(0) cannot fail.
        return String.valueOf(name().charAt(0)) + name().substring(1).toLowerCase();
    }
}
