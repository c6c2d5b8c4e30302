/* Stand-in for the terminal widget bundle, which no registry serves: the base of a connector's implementation. */
package org.eclipse.tm.internal.terminal.provisional.api.provider;

import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;

public abstract class TerminalConnectorImpl {
	protected ITerminalControl fControl;

	public void connect(ITerminalControl control) {
		this.fControl = control;
	}

	public final void disconnect() {
		doDisconnect();
	}

	protected void doDisconnect() {
	}

	/** The stream that typed text goes to. */
	public abstract OutputStream getTerminalToRemoteStream();

	public void setTerminalSize(int newWidth, int newHeight) {
	}
}
