/*
 * Outbound API sending console creation, output, closing, termination and clearing, with each
 * per-console call keyed by an id.
 */
package com.privavik.eclipse.codetogether.comms;

public interface IConsoleOutputService extends IOutboundAPI {

	void createConsole(String id, String name);
	void consoleOutput(String id, String output);
	void closeConsole(String id);
	
	void terminateConsole(String id);
	void clear();
}
