/*
 * Initializes the terminal with the given id from a start flag and an initial environment.
 */
package com.privavik.eclipse.code.core.terminal;

import com.privavik.eclipse.code.core.engine.model.ViperInitialTerminalEnvironment;

public interface ITerminalInitializer {

	void initializeTerminal( int terminalId, boolean start, ViperInitialTerminalEnvironment env );

}
