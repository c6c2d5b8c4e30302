/*
 * Six lifecycle states of the engine, the value each IEngineStateHandler receives.
 */
package com.privavik.eclipse.code.core.engine.api;

public enum EngineState {
	ABOUT_TO_BE_STARTED, STARTING, CONNECTED, DISCONNECTED, RESTARTING, INCOMPATIBLE;
}
