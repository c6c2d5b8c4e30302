/*
 * Server lifecycle states; getLabel capitalizes only the first letter, e.g. STARTING becomes
 * "Starting".
 */
package com.privavik.eclipse.modernweb.common.core.server;

public enum ServerState {
    UNKNOWN, STARTING, STARTED, STOPPING, STOPPED;
    
    public String getLabel() {
    	return new StringBuilder().append(this.name().charAt(0)).append(this.name().substring(1).toLowerCase()).toString();
    }
}
