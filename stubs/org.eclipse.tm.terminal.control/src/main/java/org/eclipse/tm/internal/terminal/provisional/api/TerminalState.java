/* Stand-in for the terminal widget bundle, which no registry serves: the states of a terminal connection. */
package org.eclipse.tm.internal.terminal.provisional.api;

public enum TerminalState {
	CLOSED, CONNECTING, CONNECTED
}
