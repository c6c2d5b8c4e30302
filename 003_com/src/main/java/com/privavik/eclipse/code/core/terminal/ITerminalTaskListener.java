/*
 * Listener with two callbacks, called when a terminal task starts and when it stops.
 */
package com.privavik.eclipse.code.core.terminal;

public interface ITerminalTaskListener {

	void taskStopped();

	void taskStarted();

}
