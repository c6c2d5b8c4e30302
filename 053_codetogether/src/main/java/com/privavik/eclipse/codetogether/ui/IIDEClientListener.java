package com.privavik.eclipse.codetogether.ui;

/**
 * Implemented by code that must react when the IDE server connection is made or lost.
 */
public interface IIDEClientListener {

	/**
	 * Called to indicate a client has been connected or disconnected from the IDE server.
	 * The listener may want to disable functionality if not connected.
	 * 
	 * @param connected
	 */
	public void stateChanged(boolean connected);
}
