/*
 * Receives a callback for each JSScript added or removed.
 */
package com.privavik.javascript.debug.model;

public interface IScriptListener {

	public void scriptRemoved(JSScript script);

	public void scriptAdded(JSScript script);

}
