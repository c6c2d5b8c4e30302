/*
 * Outbound API reporting terminal creation, closing, permission and state updates, and data
 * output, each keyed by terminal id.
 */
package com.privavik.eclipse.codetogether.comms;

import com.privavik.eclipse.codetogether.terminals.TerminalContext;

public interface ITerminalService extends IOutboundAPI {
	void createTerminal(String id, String name);
	void closeTerminal(String id);
	void changePermissions(TerminalContext rightsUpdate);
	void updateTerminal(TerminalContext rightsUpdate);
	void onData(String id, String data);
}
