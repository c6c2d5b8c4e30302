/* Stand-in for the terminal widget bundle, which no registry serves: the terminal a connector talks to. */
package org.eclipse.tm.internal.terminal.provisional.api;

public interface ITerminalControl {
	TerminalState getState();

	void setState(TerminalState state);

	/** Where the connector writes what the terminal shows. */
	java.io.OutputStream getRemoteToTerminalOutputStream();

	String getEncoding();

	void setConnectOnEnterIfClosed(boolean on);
}
