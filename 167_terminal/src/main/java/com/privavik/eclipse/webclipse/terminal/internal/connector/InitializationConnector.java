package com.privavik.eclipse.webclipse.terminal.internal.connector;

import java.io.OutputStream;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.TerminalState;
import org.eclipse.tm.internal.terminal.provisional.api.provider.TerminalConnectorImpl;

/**
 * Holds the terminal while the contributors' initialization work runs and writes its progress
 * there; what the user types meanwhile is dropped.
 */
public class InitializationConnector extends TerminalConnectorImpl {

	@Override
	public void connect(ITerminalControl control) {
		super.connect(control);
		control.setState(TerminalState.CONNECTED);
	}

	@Override
	public OutputStream getTerminalToRemoteStream() {
		return OutputStream.nullOutputStream();
	}
}
