/*
 * Single-method listener that receives each new EngineState value.
 */
package com.privavik.eclipse.code.core.engine.api;

public interface IEngineStateHandler {
	void onEngineStateChange(EngineState state);
}
