// Stand-in for WTP's server core (outside code that no registry serves): only the members the parts call.
package org.eclipse.wst.server.core.model;

/**
 * State of a server or of a deployed module. The ordinals are those of IServer's STATE_UNKNOWN ..
 * STATE_STOPPED (0..4), which the WebSphere admin proxy also returns.
 */
public enum ActivityState {
	STATE_UNKNOWN, STATE_STARTING, STATE_STARTED, STATE_STOPPING, STATE_STOPPED
}
