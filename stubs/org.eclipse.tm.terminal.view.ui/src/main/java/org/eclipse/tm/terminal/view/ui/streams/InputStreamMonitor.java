/* Stand-in for the terminal view bundle, which no registry serves: takes what is typed into the terminal and
 * writes it to the other end's stdin, echoing it back when asked. */
package org.eclipse.tm.terminal.view.ui.streams;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.provisional.api.ITerminalControl;

public class InputStreamMonitor extends OutputStream {
	private final ITerminalControl terminalControl;
	private final OutputStream stdin;
	private final boolean localEcho;

	public InputStreamMonitor(ITerminalControl terminalControl, OutputStream stdin, boolean localEcho,
			String lineSeparator) {
		this.terminalControl = terminalControl;
		this.stdin = stdin;
		this.localEcho = localEcho;
	}

	@Override
	public void write(int b) throws IOException {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		stdin.write(b, off, len);
		stdin.flush();
		if (localEcho && terminalControl instanceof VT100TerminalControl)
			((VT100TerminalControl) terminalControl).getRemoteToTerminalOutputStream().write(b, off, len);
	}

	public void dispose() {
		try {
			stdin.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
