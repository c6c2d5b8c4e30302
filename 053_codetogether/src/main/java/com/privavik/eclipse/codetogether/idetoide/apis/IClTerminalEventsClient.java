/*
 * Receives terminal events: creation comes with an ID and a name, updates and permission changes
 * with a whole TerminalContext, and closing and data with a terminal ID.
 */
package com.privavik.eclipse.codetogether.idetoide.apis;

import com.privavik.eclipse.codetogether.idetoide.comms.IClDirectIncomingAPI;
import com.privavik.eclipse.codetogether.terminals.TerminalContext;

public interface IClTerminalEventsClient extends IClDirectIncomingAPI {
    void createTerminal(String id, String name);
    void updateTerminal(TerminalContext context);
    void changePermissions(TerminalContext context);
    void closeTerminal(String terminalId);
	void onData(String terminalId, String data);
}
