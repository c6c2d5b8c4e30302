package com.privavik.eclipse.code.core.engine.api;

/**
 * NewSession handler needs to handle this event and do the necessary reinitialization actions
 *
 */
public interface INewSessionHandler {

	/**
	 * Takes no arguments, so any state to rebuild must already be held by the handler.
	 */
	void onNewSession();

}
